/*
 * Shows Template records as rows naming the installed app each one points to, looked up through
 * the PackageManager by the template's package name. getView inflates or recycles a row with its
 * child views cached in a ViewHolder tag, then asks the PackageManager for the app's info, label
 * and icon. When the package cannot be found, the row falls back to a placeholder label and a
 * block icon. Two add-circle icon ids are resolved once in the constructor and reused on every
 * bind to reflect the template's status. The other helpers map small integer codes to resource ids
 * or colors on each call.
 */
package com.belrorio.notificationfwpro.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.model.Template;

import java.util.List;

public class ListPackagesAdapter extends BaseAdapter {

    public static final String TAG = "ListPackagesAdapter";
    private Context mContext;
    private List<Template> mItems;
    private LayoutInflater mInflater;
    private Resources res;
    /**
     * Queried on every bind rather than cached per item, so the label and icon reflect the
     * packages installed when a row is drawn.
     */
    PackageManager pm;
    /**
     * Resource id of the filled add icon, resolved once in the constructor; it is 0 if that mipmap
     * is absent.
     */
    int icon_add;
    /**
     * Resource id of the outlined add icon, resolved the same way and likewise 0 if absent.
     */
    int icon_add_outline;

    public ListPackagesAdapter(final Context context,
                               final List<Template> items) {
        setItems(items);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        res = mContext.getResources();
        pm = mContext.getPackageManager();
        // The name carries the package prefix and the type, so the type and package arguments to
        // getIdentifier are passed as null.
        icon_add = res.getIdentifier("com.belrorio.notificationfwpro:mipmap/ic_add_circle_black_18dp", null, null);
        icon_add_outline = res.getIdentifier("com.belrorio.notificationfwpro:mipmap/ic_add_circle_outline_black_18dp", null, null);

    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return getItems() != null && !getItems().isEmpty() ? getItems().size() : 0;
    }

    @Override
    public Template getItem(int position) {
        // Null is returned only for a missing or empty list; an out-of-range position still throws
        // from List.get.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The template's _id is the row id; with no items the position itself is returned.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position).get_id() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        try {
            // Only rows the widget has not recycled are inflated; their four child views are found
            // once and kept in the tag.
            if (view == null) {
                // This a new view we inflate the new layout
                view = mInflater.inflate(
                        R.layout.list_item_template, parent, false);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.name);
                holder.packageName = view.findViewById(R.id.packageName);
                holder.icon = view.findViewById(R.id.icon);
                holder.status = view.findViewById(R.id.status);
                view.setTag(holder);
            } else {
                // get the viewHolder back to get fast access to the TextView and the ImageView
                holder = (ViewHolder) view.getTag();
            }

            // bind the data with the holder
            final Template item = getItem(position);
            if (item != null) {

                // Read before the lookup so it is ready to serve as the label if the package is
                // missing.
                String unavailable = res.getString(R.string.unavailable);
                // Stays null unless getApplicationInfo succeeds, and the branch below tests this
                // null, not the exception, to choose the placeholder.
                ApplicationInfo app = null;
                CharSequence appName;
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. If only getApplicationLabel fails, app is already set, so the real
                // package name and icon are shown beside the unavailable label.
                try {
                    app = pm.getApplicationInfo(item.getPackage_name(), 0);
                    appName = pm.getApplicationLabel(app);
                } catch (Exception ex) {
                    appName = unavailable;
                }

                holder.name.setText(appName);
                if (app == null) {
                    // Falls back to the stored package name, since there is no ApplicationInfo to
                    // read it from.
                    holder.packageName.setText(item.getPackage_name());
                    // Unlike the cached add icons, the block icon is resolved by name on each
                    // bind.
                    holder.icon.setImageResource(res.getIdentifier("ic_block_black_48dp","mipmap", mContext.getPackageName()));
                } else {
                    holder.packageName.setText(app.packageName);
                    // Fetched by package name; if this call throws, the outer catch takes over and
                    // the icon is left unset.
                    holder.icon.setImageDrawable(pm.getApplicationIcon(app.packageName));
                }

                // Status 1 shows the outlined add icon; 0 and any other status show the filled
                // one.
                holder.status.setImageResource(item.getStatus() == 1 ? icon_add_outline : icon_add);

            }
        } catch (Exception e) {
            // Errors from inflating or binding are printed and swallowed, and the view is returned
            // as it stands.
            e.printStackTrace();
        }
        return view;
    }

    public List<Template> getItems() {
        return mItems;
    }

    public void setItems(final List<Template> items) {
        this.mItems = items;
    }

    class ViewHolder {
        private TextView name;
        private TextView packageName;
        private ImageView icon;
        private ImageView status;
    }

    /**
     * 0 maps to the black circle; 1, 2 and any other value use the blue circle, resolved in the
     * drawable type.
     */
    public int getBackgroundResource(int value, Context context) {
        int drawableResURI = 0;
        try {
            String resURIstring = "blue_500_circle_drawable";
            switch (value) {
                case 0:
                    resURIstring = "black_circle_drawable";
                    break;
                case 1:
                    resURIstring = "blue_500_circle_drawable";
                    break;
                case 2:
                    resURIstring = "blue_500_circle_drawable";
                    break;
            }
            drawableResURI = res.getIdentifier(resURIstring, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableResURI;
    }

    /**
     * 1 resolves the repeat icon; 0 and any value other than 1 resolve the clock icon, both in the
     * mipmap type, with 0 returned if the name is not found.
     */
    public int getImageResource(int value, Context context) {
        int drawableResURI = 0;
        try {
            String resURIstring = "ic_access_time_white_18dp";
            switch (value) {
                case 0:
                    resURIstring = "ic_access_time_white_18dp";
                    break;
                case 1:
                    resURIstring = "ic_repeat_white_18dp";
                    break;
            }
            drawableResURI = res.getIdentifier(resURIstring, "mipmap", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableResURI;
    }

    /**
     * Only status 1 yields the full-signal icon; every other value yields the signal-off icon.
     */
    public int getStatusImageResource(int status, Context context) {
        int drawableResURI = 0;
        try {
            String resURIstring = "ic_signal_wifi_off_black_18dp";
            switch (status) {
                case 0:
                    resURIstring = "ic_signal_wifi_off_black_18dp";
                    break;
                case 1:
                    resURIstring = "ic_signal_wifi_4_bar_black_18dp";
                    break;
                default:
                    resURIstring = "ic_signal_wifi_off_black_18dp";
                    break;
            }
            drawableResURI = res.getIdentifier(resURIstring, "mipmap", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableResURI;
    }

    /**
     * Case 1 is empty and runs into default, so only status 0 gets blue_grey_500 and all other
     * values get pink_500. The result is a color value, not a resource id.
     */
    public int getTextColor(int status, Context context) {
        int colorResURI = 0;
        try {
            switch (status) {
                case 0:
                    colorResURI = res.getColor(R.color.blue_grey_500);
                    break;
                case 1:

                default:
                    colorResURI = res.getColor(R.color.pink_500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorResURI;
    }
}
