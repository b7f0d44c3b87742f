package com.easemob.chatuidemo.domain;

import java.util.Arrays;
import java.util.List;

/**
 * The extra emoji group of the chat input menu.
 */
public class EmojiconExampleGroupData {
    public static List<String> getData() {
        return Arrays.asList("😀", "😂", "😍", "😘", "😳", "😭", "😡", "👍", "👏", "🌹", "❤", "🎉");
    }
}
