/*
 * Shows the caller named by the user_id extra and loads the ringing sound in initView. Answering
 * forwards every extra of its own intent to VideoCommunicationActivity and closes; declining only
 * closes. getJumpIntent builds the intent with the channel, user and order keys the call screen
 * then receives.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.ui.video.VideoCommunicationActivity;
import com.talritix.zhaowoyou.youapplication.util.SoundPlayer;

/**
 * The ringing screen of an incoming video call: shows who calls and rings until the guide answers
 * (the call screen opens with the same channel, user and order) or declines.
 */
public class CallingActivity extends BaseActivity {
    private SoundPlayer soundPlayer;

    public static Intent getJumpIntent(Context context, String channel, String userId, String orderId) {
        Intent intent = new Intent(context, CallingActivity.class);
        intent.putExtra("channel_id", channel);
        intent.putExtra("user_id", userId);
        intent.putExtra("order_id", orderId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_calling;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_caller)).setText(getString(R.string.calling_from, getIntent().getStringExtra("user_id")));
        findViewById(R.id.tv_answer).setOnClickListener(v -> {
            Intent intent = new Intent(this, VideoCommunicationActivity.class);
            // Copies all extras, so the call screen reads channel_id, user_id and order_id under
            // the same keys.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Closing here keeps back from returning to the ringing screen.
            finish();
        });
        findViewById(R.id.tv_decline).setOnClickListener(v -> finish());
        soundPlayer = new SoundPlayer(this);
        // Created in initView, which BaseActivity runs during onCreate, so onDestroy always finds
        // it set.
        soundPlayer.loadSound(R.raw.fucking_the_alarm);
    }

    @Override
    protected void onDestroy() {
        // Released before BaseActivity's cleanup.
        soundPlayer.release();
        super.onDestroy();
    }
}
