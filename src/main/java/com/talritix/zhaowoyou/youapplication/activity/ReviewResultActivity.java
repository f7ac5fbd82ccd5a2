/*
 * Shows the review status of a guide application from the integer extra reviewResult: 1 means
 * rejected and shows a button, 2 means under review, and 3 means approved. The button only closes
 * the screen.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.R;

public class ReviewResultActivity extends BaseActivity {

    @BindView(R.id.iv_result)
    ImageView ivResult;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_result_des)
    TextView tvResultDes;
    @BindView(R.id.btn)
    TextView btn;

    @Override
    protected int getContentView() {
        return R.layout.activity_review_result;
    }

    @Override
    protected void initView() {
        setTitle("审核结果", null);
        // A missing extra gives 0, which matches no case and leaves the layout's default image,
        // texts and button visibility.
        int result=getIntent().getIntExtra("reviewResult",0);
        switch (result){
            case 1:
                ivResult.setImageResource(R.mipmap.audiit_fail);
                tvResult.setText("很遗憾，审核未通过");
                tvResultDes.setText("您的审核未通过，请重新提交资料审核");
                // Rejection is the only case that shows the button, and it only finishes this
                // activity.
                btn.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivResult.setImageResource(R.mipmap.audiit_ing);
                tvResult.setText("正在审核中...");
                tvResultDes.setText("资料提交成功，预计7个工作日内审核完成");
                btn.setVisibility(View.GONE);
                break;
            case 3:
                ivResult.setImageResource(R.mipmap.audit_succ);
                tvResult.setText("恭喜你，审核已通过");
                tvResultDes.setText("您的审核已通过，将会有培训专员与您联系");
                btn.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick(R.id.btn)
    public void onViewClicked() {
        finish();
    }
}
