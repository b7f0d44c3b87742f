package com.easemob.chatuidemo.ui;

/**
 * Video calling screen; like the voice one, it rings until hung up.
 */
public class VideoCallActivity extends VoiceCallActivity {
    @Override
    protected String callAttribute() {
        return "is_video_call";
    }
}
