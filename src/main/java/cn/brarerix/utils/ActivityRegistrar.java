/*
 * Finishes at most one of five answer or question-edit screens, then the VLC player screen,
 * through two shared singleton activity stacks. All five presence checks run before anything is
 * finished. Any exception in the sequence is printed and swallowed, so callers never see a
 * failure.
 */
package cn.brarerix.utils;

import cn.brarerix.activity.KeGuanAnswerActivity;
import cn.brarerix.activity.RushAnswerActivity;
import cn.brarerix.activity.TizuAnswerActivity;
import cn.brarerix.activity.TouPiaoAnswerActivity;
import cn.brarerix.activity.ZhuGuanQuestionEditActivity;

import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;

import com.norrito.vlc.player.VlcPlayActivity;
import com.norrito.vlc.player.manager.VlcActivityStack;

public class ActivityRegistrar {

    public static void registerActivities() {
        try {
            boolean keguan_answerActivity = ActivityStack.getInstance().hasActivity(KeGuanAnswerActivity.class.getName());
            boolean zhuguan_questLoad = ActivityStack.getInstance().hasActivity(ZhuGuanQuestionEditActivity.class.getName());
            boolean toupiao_loading = ActivityStack.getInstance().hasActivity(TouPiaoAnswerActivity.class.getName());
            boolean hasTizulloading = ActivityStack.getInstance().hasActivity(TizuAnswerActivity.class.getName());
            boolean hasRushAnswer = ActivityStack.getInstance().hasActivity(RushAnswerActivity.class.getName());
            // Only the first screen found is finished, in the order KeGuan, ZhuGuan, TouPiao,
            // Tizu, Rush; if several are open, the later ones stay open.
            if (keguan_answerActivity) {
                ActivityStack.getInstance().finishActivity(KeGuanAnswerActivity.class);
            } else if (zhuguan_questLoad) {
                ActivityStack.getInstance().finishActivity(ZhuGuanQuestionEditActivity.class);
            } else if (toupiao_loading) {
                ActivityStack.getInstance().finishActivity(TouPiaoAnswerActivity.class);
            } else if (hasTizulloading) {
                ActivityStack.getInstance().finishActivity(TizuAnswerActivity.class);
            } else if (hasRushAnswer) {
                ActivityStack.getInstance().finishActivity(RushAnswerActivity.class);
            }
            // This runs whichever branch was taken, or when none was. It is skipped only if an
            // earlier call threw.
            VlcActivityStack.getInstance().finishActivity(VlcPlayActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
