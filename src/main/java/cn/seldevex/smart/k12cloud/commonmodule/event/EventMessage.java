/*
 * Carries an int code and an optional Bundle; the one-argument constructor leaves extras null, so
 * readers must check before use.
 */
package cn.seldevex.smart.k12cloud.commonmodule.event;

import android.os.Bundle;

public class EventMessage {
    private int code;
    private Bundle extras;

    public EventMessage(int what) {
        this.code = what;
    }

    public EventMessage(int what, Bundle extras) {
        this.code = what;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }
}
