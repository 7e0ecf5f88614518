package com.oblarix.loginui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.mylibrary.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FgmtWebView#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FgmtWebView extends Fragment implements View.OnClickListener {
    // the fragment initialization parameter: the fragment to return to on close
    private static final String ARG_PARAM1 = "From";
    /**
     * These values are passed under the "From" argument and decide which fragment the close button
     * returns to.
     */
    public static final int KFWVB_FROM_REGIST = 1;
    public static final int KFWVB_FROM_REGISTWITCHVC = 2;


    private WebView yWebViewReadMe;
    private ImageView yImgViewClose;

    /**
     * Stays 0 when no arguments were set. In that case the close button does nothing.
     */
    private int yFrom;

    public FgmtWebView() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param from is the start fragment.
     * @return A new instance of fragment FgmtWebView.
     */
    public static FgmtWebView newInstance(int from) {
        FgmtWebView fragment = new FgmtWebView();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            yFrom = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fgmt_web_view, container, false);

        yWebViewReadMe = (WebView)contentView.findViewById(R.id.wbv_webview);
        yWebViewReadMe.loadUrl(ServerUrlConst.KURL_README);

        yImgViewClose = (ImageView)contentView.findViewById(R.id.wbv_cls);
        yImgViewClose.setOnClickListener(this);

        return contentView;
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Any value other than the two constants leaves the page open.
        if(R.id.wbv_cls == resId){
            if(yFrom == KFWVB_FROM_REGIST){
                EoeActModel.instance().switchToRegistFregment();
            }else if(yFrom == KFWVB_FROM_REGISTWITCHVC){
                EoeActModel.instance().switchTORegistVCodeFregment();
            }
        }
    }
}
