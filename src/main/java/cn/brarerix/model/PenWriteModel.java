/*
 * Serializable pair of a WhiteBoardView and the list of PointModel points that belong to it, set
 * together through the two-argument constructor or one at a time through setters.
 */
package cn.brarerix.model;

import cn.selnolin.views.widget.WhiteBoardView;

import java.io.Serializable;
import java.util.List;

public class PenWriteModel implements Serializable {

    /**
     * A non-null view is serialized with the points, which Java serialization allows only if
     * WhiteBoardView itself implements Serializable.
     */
    private WhiteBoardView mainView;

    private List<PointModel> pointModels;

    public PenWriteModel() {
    }

    public PenWriteModel(WhiteBoardView mainView, List<PointModel> pointModels) {
        this.mainView = mainView;
        this.pointModels = pointModels;
    }

    public WhiteBoardView getMainView() {
        return mainView;
    }

    public void setMainView(WhiteBoardView mainView) {
        this.mainView = mainView;
    }

    public List<PointModel> getPointModels() {
        return pointModels;
    }

    public void setPointModels(List<PointModel> pointModels) {
        this.pointModels = pointModels;
    }
}
