// Part of the SlimAdapter stand-in (net.idik.lib.slimadapter.viewinjector): the IViewInjector of one row, looking each view up once.
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("rawtypes")
public class DefaultViewInjector implements IViewInjector<IViewInjector> {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public DefaultViewInjector(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    @Override
    public IViewInjector text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        ((TextView) findViewById(id)).setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector image(int id, int res) {
        ((ImageView) findViewById(id)).setImageResource(res);
        return this;
    }

    @Override
    public IViewInjector image(int id, Drawable drawable) {
        ((ImageView) findViewById(id)).setImageDrawable(drawable);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector background(int id, int res) {
        findViewById(id).setBackgroundResource(res);
        return this;
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }

    @Override
    public IViewInjector longClicked(int id, View.OnLongClickListener listener) {
        findViewById(id).setOnLongClickListener(listener);
        return this;
    }
}
