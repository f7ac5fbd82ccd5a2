/*
 * Handles the change-password screen: a toggle that reveals or masks all three password fields
 * together, and a submit button. Submit checks the input locally and, only if every check passes,
 * posts a JSON body to updatePwd. The request runs on the io scheduler and its callbacks on the
 * main thread. The shared loadingDialog is shown just before the call and dismissed when the
 * request ends. A server code of 1 closes the screen; any other code or an error leaves it open
 * with a toast.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.request.PwdRequestModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * Lets the signed-in user change the login password. The request carries the stored user_id as
 * KeyID and the old and new passwords after passing them through CommonUtils.md5, so the server
 * checks the old one.
 */
public class PwdActivity extends BaseActivity {

    /**
     * Filled by PwdActivity_ViewBinding when the layout is bound.
     */
    @BindView(R.id.edit_old)
    EditText editOld;
    @BindView(R.id.edit_new)
    EditText editNew;
    @BindView(R.id.edit_new2)
    EditText editNew2;
    @BindView(R.id.tv_show)
    TextView tvShow;
    @BindView(R.id.btn)
    Button btn;

    @Override
    protected void initView() {
        setTitle("修改登陆密码",null);
    }

    @OnClick({R.id.tv_show, R.id.btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_show:
                // tvShow's selected flag records whether the text is shown: unselected means
                // masked, so this click reveals all three fields, and the flag is flipped at the
                // end of the case.
                if (!tvShow.isSelected()){
                    editNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editNew2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    editNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editNew2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                tvShow.setSelected(!tvShow.isSelected());
                break;
            case R.id.btn:
                // Checks run in this order, and the first failure toasts and returns before any
                // dialog or request. For old abc, new abd, again abe, the mismatch toast appears;
                // for old, new and again all abc, the mismatch check passes and the same-as-old
                // check stops it.
                if (TextUtils.isEmpty(editOld.getText().toString())){
                    MediaUtils.showToast(this,"请输入原密码");
                    return;
                }
                if (TextUtils.isEmpty(editNew.getText().toString())){
                    MediaUtils.showToast(this,"请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(editNew2.getText().toString())){
                    MediaUtils.showToast(this,"请再次输入新密码");
                    return;
                }
                if (!editNew2.getText().toString().equals(editNew.getText().toString())){
                    MediaUtils.showToast(this,"您输入的密码不一致");
                    return;
                }
                // The comparison is on the plain text, before hashing.
                if (editOld.getText().toString().equals(editNew.getText().toString())){
                    MediaUtils.showToast(this,"新密码与原密码相同");
                    return;
                }
                loadingDialog.show();
                PwdRequestModel.DataBean model = new PwdRequestModel.DataBean();
                model.setKeyID(PreferenceUtils.getStringOrEmpty(this,"user_id"));
                // Both passwords go through CommonUtils.md5 before they are put into the model, so
                // the JSON body carries the digests rather than the typed text.
                model.setOldPassword(CommonUtils.md5(editOld.getText().toString()));
                model.setPassword(CommonUtils.md5(editNew.getText().toString()));
                String data = GsonUtils.toJson(model);
                addSubscription(ApiClient.getApi().updatePwd(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()), new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast assumes updatePwd emits a ServiceModel; code 1 is success, and
                        // anything else shows the server's message and keeps the form for another
                        // try.
                        ServiceModel model = (ServiceModel) o;
                        if (model.getCode()==1){
                            MediaUtils.showToast(PwdActivity.this,"修改成功");
                            // The loading dialog is not dismissed here; that is left to
                            // onComplete.
                            finish();
                        }else {
                            MediaUtils.showToast(PwdActivity.this,model.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Dismissed here as well as in onComplete, so the dialog closes whichever
                        // way the request ends.
                        loadingDialog.dismiss();
                        MediaUtils.showToast(PwdActivity.this,msg);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                }));
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_change_pwd;
    }
}
