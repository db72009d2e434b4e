package cn.selnolin.views.board;

import cn.selnolin.views.entity.note.TrailsEntity;
import cn.selnolin.views.symbol.StrokeBuilder;
import cn.selnolin.views.utils.FrameSize;

/**
 * What PenDrawView asks of the board that holds it.
 */
public interface BoardHost {

    boolean canWrite();

    boolean isTouchWriteMode();

    FrameSize getFrameSizeObject();

    /** Returns the finished trail when the stroke has ended, else null. */
    TrailsEntity onStroke(StrokeBuilder stroke, int color, float width, float rotation, int drawTime);

    void onTrailAdded(TrailsEntity trailsEntity);

    void postPenEvent(boolean isDown, float x, float y);
}
