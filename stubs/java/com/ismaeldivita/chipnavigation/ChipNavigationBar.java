// Stand-in for com.ismaeldivita.chipnavigation.ChipNavigationBar (ChipNavigationBar library, not
// served here): a horizontal bar with one TextView (title, icon above) per item of the menu given by
// the XML attribute app:cnb_menuResource. Tapping an item selects it; the selected item has a
// lighter background. Badges show their count after the title.
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class ChipNavigationBar extends LinearLayout {
    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    private OnItemSelectedListener listener;

    public ChipNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int menuRes = 0;
        // Only cnb_menuResource is read; the library's other attributes, such as its orientation
        // and colours, are ignored, and the bar is always horizontal.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("cnb_menuResource".equals(attrs.getAttributeName(i))) menuRes = attrs.getAttributeResourceValue(i, 0);
        }
        if (menuRes == 0) return;
        PopupMenu popup = new PopupMenu(context, this);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        Menu menu = popup.getMenu();
        float dp = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView view = new TextView(context);
            view.setId(item.getItemId());
            view.setTag(item.getTitle());
            view.setText(item.getTitle());
            view.setContentDescription(item.getTitle());
            view.setGravity(Gravity.CENTER);
            // a 24 dp icon over a one-line 12 sp title, so that both fit a 56 dp bar
            view.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            view.setSingleLine(true);
            Drawable icon = item.getIcon();
            if (icon != null) icon.setBounds(0, 0, (int) (24 * dp), (int) (24 * dp));
            view.setCompoundDrawablePadding((int) (2 * dp));
            view.setCompoundDrawables(null, icon, null, null);
            view.setOnClickListener(v -> setItemSelected(v.getId(), true));
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Selecting an item unselects the others and, if it was not selected yet, tells the listener. */
    public void setItemSelected(int id, boolean isSelected) {
        TextView target = findItem(id);
        if (target == null) return;
        boolean changed = target.isSelected() != isSelected;
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            boolean selected = view == target ? isSelected : !isSelected && view.isSelected();
            view.setSelected(selected);
            // A fixed translucent white stands in for the library's configurable chip colours and
            // expand animation.
            view.setBackgroundColor(selected ? 0x40FFFFFF : Color.TRANSPARENT);
        }
        if (changed && isSelected && listener != null) listener.onItemSelected(id);
    }

    public void showBadge(int id, int count) {
        TextView view = findItem(id);
        // The count is written into the title text; the library draws a separate badge instead.
        if (view != null) view.setText(view.getTag() + " (" + count + ")");
    }

    public void dismissBadge(int id) {
        TextView view = findItem(id);
        if (view != null) view.setText((CharSequence) view.getTag());
    }

    private TextView findItem(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) return (TextView) getChildAt(i);
        }
        return null;
    }
}
