package cn.seldevex.smart.k12cloud.commonmodule.utils;

import cn.seldevex.smart.k12cloud.commonmodule.model.ScreenStateModel;

/**
 * Whether this student is presenting on the group screen, and the last presenter state the group
 * PC reported.
 */
public class PresentationManager {

    private static final PresentationManager instance = new PresentationManager();

    private boolean presenting;
    private ScreenStateModel screenState;

    public static PresentationManager getInstance() {
        return instance;
    }

    public boolean isPresenting() {
        return presenting;
    }

    public void setPresenting(boolean presenting) {
        this.presenting = presenting;
    }

    public ScreenStateModel getScreenState() {
        return screenState;
    }

    public void setScreenState(ScreenStateModel screenState) {
        this.screenState = screenState;
    }
}
