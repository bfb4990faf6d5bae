package com.elralio.yidongjinrong.common.swipe.util;

public class Attributes {
    /**
     * Chooses whether opening one SwipeLayout item closes the one already open (Single) or leaves
     * it open (Multiple).
     */
    public enum Mode{
        /**
         * Single mode can only show one Surface(the front view of SwipeLayout.
         * Single mode is like {@link android.widget.RadioButton} and {@link android.widget.RadioGroup}
         * you can only open one item at a moment. Naturally, "open" means the surface
         * item is totally show before user.
         * */
        Single,

        /**
         * Multiple mode can show more than one Surface(the front view of SwipeLayout, user can open multiple items at a moment.
         * Multiple mode is like {@link android.widget.CheckBox}.
         * */
        Multiple
    }
}
