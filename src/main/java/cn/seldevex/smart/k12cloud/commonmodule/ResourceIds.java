package cn.seldevex.smart.k12cloud.commonmodule;

import cn.brarerix.R;

/**
 * Attribute sets of the commonmodule widgets.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] WatchBoard = R.styleable.WatchBoard;
        public static final int WatchBoard_default_text_size = R.styleable.WatchBoard_default_text_size;
        public static final int[] DragFloatActionButton = R.styleable.DragFloatActionButton;
        public static final int DragFloatActionButton_isDrag = R.styleable.DragFloatActionButton_isDrag;
    }
}
