// Stand-in for SlimAdapter's IViewInjector (net.idik.lib.slimadapter.viewinjector): sets text, images, visibility and listeners on a row's views; each setter returns the injector for chaining.
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressWarnings("rawtypes")
public interface IViewInjector<T extends IViewInjector> {

    <V extends View> V findViewById(int id);

    T text(int id, CharSequence text);

    T textColor(int id, int color);

    T image(int id, int res);

    T image(int id, Drawable drawable);

    T visible(int id);

    T gone(int id);

    T visibility(int id, int visibility);

    T background(int id, int res);

    T clicked(int id, View.OnClickListener listener);

    T longClicked(int id, View.OnLongClickListener listener);
}
