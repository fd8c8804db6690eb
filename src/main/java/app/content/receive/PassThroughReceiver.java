/*
 * A single shared instance, reachable only through the static field because the constructor is
 * private, passes each received payload to ViewCompat.a and then returns that same payload object.
 */
package app.content.receive;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class PassThroughReceiver implements OnReceiveContentViewBehavior {
    public static final PassThroughReceiver instance = new PassThroughReceiver();

    private PassThroughReceiver() {
    }

    @Override
    public ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
        ViewCompat.a(payload);
        return payload;
    }
}
