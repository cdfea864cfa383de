/*
 * Bottom dialog that shows the stored user's real name, phone and portrait and offers one-tap
 * login. Tapping login calls the listener's commit and then dismisses; the close icon only
 * dismisses. The window has no title and a transparent background, and onResume pins it to the
 * bottom at full width and 270dp tall.
 */
package com.ralvonia.calnora.calnora;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnora.teachertcp.activity.RoundImageView;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.utils.Utils;

import org.xutils.common.util.DensityUtil;

public class LoginDialog extends DialogFragment {
    /**
     * Fragment tag that LoginActivity passes when showing this dialog.
     */
    public static final String tag = "LoginDialog";
    /**
     * Optional callback; when it is null, tapping login only dismisses.
     */
    private LoginDialogListener mLoginDialogListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_login, null);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        TextView tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        RoundImageView image = (RoundImageView) view.findViewById(R.id.imgLogin);
        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        // Reloads the stored user here; if it is null, the views keep their layout defaults and no
        // portrait is loaded.
        UserBean userBean = Utils.getRalvoniaEduUserDataBean();
        if (userBean != null) {
            tvName.setText(userBean.getRealName());
            // An empty phone number shows a fixed placeholder message.
            if (CheckDataUtils.isEmpty(userBean.getPhone())) {
                tvPhone.setText("没有设置电话号码");
            } else {
                tvPhone.setText(userBean.getPhone());
            }
            Glide.with(getActivity()).load(userBean.getPortrait()).into(image);
        }
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.dismiss();
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit runs before dismiss, so the caller's request starts while the dialog
                // closes. This class never calls cancel.
                if (mLoginDialogListener != null) {
                    mLoginDialogListener.commit();
                }
                LoginDialog.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, it is made cancelable by outside taps and its window is
        // resized. With bottom gravity, zero x and y keep it flush with the bottom edge.
        this.getDialog().setCanceledOnTouchOutside(true);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.dip2px(270);
        dialogWindow.setAttributes(lp);
    }

    public void setLoginDialogListener(LoginDialogListener loginDialogListener) {
        mLoginDialogListener = loginDialogListener;
    }

    /**
     * Callbacks from the dialog; only commit is invoked here.
     */
    public interface LoginDialogListener {
        public void commit();

        public void cancel();
    }
}
