/*
 * Profile screen that shows the signed-in user's stored record, refreshes it from the server on
 * open and on pull-to-refresh, uploads a new avatar picked from the gallery, logs out, and opens
 * separate screens for the phone, name and password. The user bean held by Utils is the shared
 * state: getData overwrites it from the server reply and then calls setData, which only reads it.
 * onResume also calls setData, so changes saved to the bean by a child screen show up when the
 * user comes back here.
 */
package com.ralvonia.calnora.calnora;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.UserBean;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.http.FileHttpPart;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.FileUtils;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Views are looked up once in initView and reused by setData; row clicks are routed to onClick,
 * which this class overrides instead of the empty viewOnClick.
 */
public class MyInfoActivity extends OtherBaseActivity {
    private LinearLayout llImage;
    private TextView tv_username;
    private TextView tv_phone;
    private TextView tv_realName;
    private TextView tv_nickname;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_hobby;
    private TextView tv_wechat;
    private TextView tv_qq;
    private ImageView iv_phone;
    private ImageView imgParent;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_realname;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_hobby;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_changeword;
	private RelativeLayout rl_qq;
	private SwipeRefreshLayout swrMyInfo;

    private String sex;
    /**
     * Holds the phone last read by setData; the phone row click reads the bean again rather than
     * this field.
     */
    private String phone;
	private Button btn_exit;
    private String flag = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initView() {
        setDefaultBackCentreString(getString(R.string.user_info));

        llImage = (LinearLayout) findViewById(R.id.llImage);
        tv_username = (TextView) findViewById(R.id.activity_my_info_tv_username);
        tv_phone = (TextView) findViewById(R.id.activity_my_info_tv_phone);
        tv_realName = (TextView) findViewById(R.id.activity_my_info_tv_realName);
        tv_nickname = (TextView) findViewById(R.id.activity_my_info_tv_nickname);
        tv_sex = (TextView) findViewById(R.id.activity_my_info_tv_sex);
        tv_birthday = (TextView) findViewById(R.id.activity_my_info_tv_birthday);
        tv_hobby = (TextView) findViewById(R.id.activity_my_info_tv_hobby);
        tv_wechat = (TextView) findViewById(R.id.activity_my_info_tv_wechat);
        tv_qq = (TextView) findViewById(R.id.activity_my_info_tv_qq);
        iv_phone = (ImageView) findViewById(R.id.activity_my_info_iv_guide_phone);
        imgParent = (ImageView) findViewById(R.id.imgParent);
        rl_phone = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_phone);
        rl_nickname = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_nickname);
        rl_sex = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_sex);
        rl_realname = (RelativeLayout) findViewById(R.id.rl_realname);
        rl_birthday = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_birthday);
        rl_hobby = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_hobby);
        rl_wechat = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_wechat);
        rl_changeword = (RelativeLayout) findViewById(R.id.activity_my_info_rl_changeword);
        rl_qq = (RelativeLayout) findViewById(R.id.activity_my_info_rl_guide_qq);
		swrMyInfo = (SwipeRefreshLayout) findViewById(R.id.swrp_my_info);
		btn_exit = (Button)findViewById(R.id.btn_exit);

        // Each row passes this activity as the listener, so every tap lands in onClick and is told
        // apart by view id.
        rl_phone.setOnClickListener(this);
        rl_realname.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_hobby.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        llImage.setOnClickListener(this);
        rl_changeword.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		// A pull-down re-runs the same fetch as the first load; the callbacks clear the spinner on
		// both success and failure.
		swrMyInfo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
			}
		});

		// Posting the first load delays it until after initView returns, so the spinner is turned
		// on and the fetch starts only once setup has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swrMyInfo.setRefreshing(true);
				getData();
			}
		}, 1L);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void viewOnClick(int viewID) {

    }

	private void getData() {
		// Sends only the stored userId; the reply is applied to the cached bean rather than to the
		// views directly, so setData stays the only place that fills the screen.
		new HTTPServer("").setUrl(ApiConstant.API_USER_GETINFO).addParts(new StringHttpPart("userId", Utils.getUserDataBean().getUserId())).setCallback(new JSONHTTPServerCallBack() {
			@Override
			public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
				// A reply without a "data" object changes nothing and only stops the spinner, so
				// the screen keeps its cached values.
				if (jsonResult != null && jsonResult.optJSONObject("data") != null) {
					JSONObject data = jsonResult.optJSONObject("data");
					UserBean userBean = Utils.getUserDataBean();
					userBean.setUserName(data.optString("userName", ""));
					userBean.setQQ(data.optString("QQ", ""));
					userBean.setPhone(data.optString("phone", ""));
					userBean.setPortrait(data.optString("portrait", ""));
					userBean.setRealName(data.optString("realName", ""));
					// Only the exact string "1" maps to 男; any other value, including a missing
					// key that defaults to "", is stored as 女.
					userBean.setSex((data.optString("sex", "")).equals("1") ? "男" : "女");
					// The camel-case key is read first so the later read of "birthday" can fall
					// back to it; when both keys are present, the lowercase one wins.
					userBean.setBirthday(data.optString("birthDay", ""));
					userBean.setHobby(data.optString("hobby", ""));
					userBean.setBirthday(data.optString("birthday", userBean.getBirthday())); // a value under either key stays
					userBean.setNickName(data.optString("nickName", ""));
					// The bean is saved before setData so that onResume and other screens read the
					// same refreshed values.
					Utils.saveUserBean(userBean);
					setData();
				}
				// Runs whether or not the data object was present, so the spinner never stays on
				// after a reply.
				swrMyInfo.setRefreshing(false);
			}

			@Override
			public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
				// On failure the screen is still redrawn from whatever the bean already holds.
				setData();
				swrMyInfo.setRefreshing(false);
			}
		}).start();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from the bean on every return to the screen, which is how edits saved by
        // ChangePhoneActivity or ChangeNameActivity become visible without a new fetch.
        setData();
    }

    private void setData() {
        tv_username.setText(Utils.getUserDataBean().getUserName());
        phone = Utils.getUserDataBean().getPhone();
        // An empty phone leaves the view's current text as it is instead of blanking it.
        if (!CheckDataUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        }
        tv_realName.setText(Utils.getUserDataBean().getRealName());
        tv_nickname.setText(Utils.getUserDataBean().getNickName());
        tv_sex.setText(Utils.getUserDataBean().getSex());
        tv_birthday.setText(Utils.getUserDataBean().getBirthday());
        tv_hobby.setText(Utils.getUserDataBean().getHobby());
        tv_wechat.setText(Utils.getUserDataBean().getWechat());
		tv_qq.setText(Utils.getUserDataBean().getQQ());

        // The portrait value is passed to Glide as stored, and the image is decoded at 200 by 200
        // pixels.
        Glide.with(activity).load(Utils.getUserDataBean().getPortrait()).override(200, 200).into(imgParent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (id == R.id.activity_my_info_rl_guide_phone) {
            flag = "phone";
            // The current phone goes along as the "oldPhone" extra so the next screen has the
            // existing number.
            startActivity(new Intent(this, ChangePhoneActivity.class).putExtra("oldPhone", Utils.getUserDataBean().getPhone()));

        } else if (id == R.id.rl_realname) {
            Intent intent1 = new Intent(activity, ChangeNameActivity.class);
            startActivity(intent1);

        } else if (id == R.id.activity_my_info_rl_guide_sex || id == R.id.activity_my_info_rl_guide_birthday) {

        } else if (id == R.id.activity_my_info_rl_guide_hobby) {
            flag = "hobby";

        } else if (id == R.id.activity_my_info_rl_guide_wechat) {
            flag = "wechat";

		} else if (id == R.id.activity_my_info_rl_guide_qq) {
			flag = "qq";

		} else if (id == R.id.llImage) {
            openGallery();

        } else if (id == R.id.btn_exit) {
		    // Stored data is cleared before finishing and opening the login screen, so the login
		    // screen starts without a saved user bean.
		    cleanData(activity);
            finish();
            Intent intent1 = new Intent(activity, LoginActivity.class);
            startActivity(intent1);

        } else if (id == R.id.activity_my_info_rl_changeword) {
            // The two sheet items are added in the order password-based, then code-based.
            new SheetDialog(MyInfoActivity.this).builder()
				.addSheetItem(getString(R.string.use_pwd))
				.addSheetItem(getString(R.string.use_phone))
				.setCanceledOnTouchOutside(true)
				.setCancelable(true)
				.setOnSheetItemClickListener(new SheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which, String value) {
						// Cases 1 and 2 open the password-based and code-based screens to match
						// the item order; any other index does nothing.
						switch (which) {
							case 1:
								startActivity(new Intent(MyInfoActivity.this, ModifyPasswordActivity.class));
								break;
							case 2:
								startActivity(new Intent(MyInfoActivity.this, ChangePasswordByCode.class));
								break;
						}
					}
				}).show();
        }
    }

	/**
	 * Static so other screens can log out with the same steps; the caller supplies the Activity
	 * used as the preferences context.
	 */
	public static void cleanData(Activity ac) {
		// 保存上一次登陆的账号
		UserBean userData = Utils.getUserDataBean();
		// The history entry must be read before the clear below, or it would be wiped and could
		// not be written back.
		String loginUser = (String) SPUtils.get(ac, Constance.HISTORYLOGIN, "");
		// Clearing drops every stored preference, so only the two keys put back afterwards survive
		// a logout.
		SPUtils.clear(ac);
		if (userData != null) {
			SPUtils.put(ac, Constance.PRELOGINNAME, userData.getUserName());
		}
		SPUtils.put(ac, Constance.HISTORYLOGIN, loginUser);
		// Saving null drops the cached user bean.
		Utils.saveUserBean(null);
	}

    /**
     * @param type     参数名
     * @param newparam 新值
     */
    private void updateInfo(String type, String newparam) {
        // The type argument becomes the form field name, so, for example, a type of "hobby" with a
        // value of "reading" posts hobby=reading together with userId. Success does nothing; a
        // failure shows the server's message as a toast.
        new HTTPServer("").setUrl(ApiConstant.MODIFY_USER_INFO).addParts(new StringHttpPart(type, newparam)
			, new StringHttpPart("userId", Utils.getUserDataBean().getUserId())).setCallback(new JSONHTTPServerCallBack() {
				@Override
				public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
				}

				@Override
				public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
					ToastUtil.makeToast(msgString);
				}
			}).start();
    }

    //上传头像
    private void setPicToView(final String filepath) {
        File file = new File(filepath);
        // The request is sent with the user id and the image file as its parts.
        new HTTPServer("").setUrl(ApiConstant.MODIFY_AVATAR)
            .setParts(new StringHttpPart(Constance.USERID, Utils.getUserDataBean().getUserId()), new FileHttpPart(file))
            .setCallback(new JSONHTTPServerCallBack() {
                @Override
                public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                    String portrait = jsonResult.optString("portrait");
                    // The local file is shown at once, while the URL the server returns is what
                    // gets stored for later loads.
                    Glide.with(activity).load(filepath).into(imgParent);
                    Utils.saveUserBean(Utils.getUserDataBean().setPortrait(portrait));
                    // The new portrait is also written to a static field so other code reading
                    // UserMessage sees it without reloading the bean.
                    UserMessage.portrait = portrait;
                }

                @Override
                public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                    ToastUtil.makeToast(msgString);
                }
            }).start();
    }


    // 裁剪图片方法实现
    private void startPhotoZoom(Uri uri, int size) {
        // Asks an external crop activity for a square crop: an aspect of 1 to 1 with both output
        // sizes set to size, so a size of 200 asks for a 200 by 200 image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data set, the cropped bitmap is requested back inside the result Intent's
        // extras instead of being written to a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0x262);
    }


    /**
     * Returns the cache file that was written, or null if an exception was thrown before the file
     * object was created. The bitmap is always recycled, so callers must not use it after this
     * call.
     */
    private File SavePicInLocal(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            file = new File(FileUtils.getCachePath(), getPhotoFileName());
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The buffered stream is closed before the file stream because closing it flushes its
            // buffer into the file stream; closing the file stream first would lose bytes still
            // held in the buffer.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        bitmap.recycle();
        return file;
    }


    /**
     * Produces IMG_ followed by the date and the time to the second, then .jpg, so two calls
     * within the same second return the same name and the second write replaces the first file.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private final int REQUEST_CODE_CAMERA = 1002;
    private final int REQUEST_CODE_GALLERY = 1001;

    /**
     * 从相册选取头像
     */
    public void openGallery() {
        // Opens single selection under request code 1001; the picked photo is delivered to the
        // callback below.
        GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback_fan);
    }
    /**
     * 当你从Camera或者Gallery的到图片的回调
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback_fan =
        new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // A null list is ignored, and each returned path is uploaded in turn; with single
                // selection that is one upload.
                if (resultList != null) {
                    for (int i = 0; i < resultList.size(); i++)
                        setPicToView(resultList.get(i).getPhotoPath());
                }
            }
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        };
    public FunctionConfig getFunctionConfig() {
        String strMaxSelectNum = "1";
        // The string "1" parses to 1, so the built config allows only one selected photo, with
        // camera and crop turned on.
        int maxSelectNum = Integer.parseInt(strMaxSelectNum);
        FunctionConfig.Builder functionConfig = new FunctionConfig.Builder()
            .setEnableCamera(true)
            .setEnableCrop(true);
            functionConfig.setMutiSelectMaxSize(maxSelectNum);

        return functionConfig.build();
    }

}
