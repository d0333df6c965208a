/*
 * Feeds a list of Email records to an Android list widget, one row per email, and reuses recycled
 * rows through a ViewHolder kept in each row's tag. getView fetches the item through getItem,
 * hides the text and address fields when Globals.isValidValue rejects them, and picks a status
 * icon by passing the email's error code to getImageResource. The list is held by reference and
 * can be swapped with setItems. The remaining helpers turn small integer codes into resource ids
 * or colors by name at call time, and return 0 when the lookup throws.
 */
package com.belrorio.notificationfwpro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.notificationfwpro.R;
import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.model.Email;
import com.belrorio.notificationfwpro.util.Globals;

import java.util.List;

public class ListEmailsAdapter extends BaseAdapter {

    public static final String TAG = "ListEmailsAdapter";
    private Context mContext;
    private EmailDAO mEmailDao;
    private List<Email> mItems;
    private LayoutInflater mInflater;
    /**
     * Taken once from the constructor's context; every lookup helper resolves names against these
     * Resources and uses its own Context argument only for the package name.
     */
    private Resources res;

    /**
     * Stores the caller's list itself rather than a copy, so whatever list is passed here is what
     * getCount and getItem read from.
     */
    public ListEmailsAdapter(final Context context,
                             final List<Email> items, EmailDAO emailDao) {
        setItems(items);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mEmailDao = emailDao;
        res = mContext.getResources();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so the widget never asks for a view
        // in either case.
        return getItems() != null && !getItems().isEmpty() ? getItems().size() : 0;
    }

    @Override
    public Email getItem(int position) {
        // Returns null only for a null or empty list; otherwise the position must be in range,
        // since List.get throws for an index past the end.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The email's _id serves as the row id; with no items it falls back to the position, so
        // position 3 yields id 3.
        return getItems() != null && !getItems().isEmpty() ? getItems().get(position).get_id() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        try {
            // A null convertView means the widget has no recycled row to hand back, so a row is
            // inflated and its child views are looked up once and cached.
            if (view == null) {
                // This a new view we inflate the new layout
                view = mInflater.inflate(
                        R.layout.pending_emails_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.bEdit = view.findViewById(R.id.bEdit);
                holder.tText = view.findViewById(R.id.tText);
                holder.tEmail = view.findViewById(R.id.tEmail);
                holder.iType = view.findViewById(R.id.iType);
                // Keeping the holder in the tag lets the else branch below skip findViewById on
                // recycled rows.
                view.setTag(holder);
            } else {
                // get the viewHolder back to get fast access to the TextView and the ImageView
                holder = (ViewHolder) view.getTag();
            }

            // bind the data with the holder
            final Email item = getItem(position);
            // Null only when the list is null or empty, in which case the row is returned unbound.
            if (item != null) {
                // Keeps the row's edit button from taking focus or clicks, so it does not take
                // them away from the list row.
                holder.bEdit.setFocusable(false);
                holder.bEdit.setClickable(false);

                // Visibility is set on every bind: a recycled row may have hidden this field for
                // an earlier email, so VISIBLE has to be restored explicitly.
                holder.tText.setVisibility(Globals.isValidValue(item.getText()) ? View.VISIBLE : View.GONE);
                holder.tText.setText(item.getText());

                holder.tEmail.setVisibility(Globals.isValidValue(item.getEmail()) ? View.VISIBLE : View.GONE);
                holder.tEmail.setText(item.getEmail());

                // Any non-negative error code, 0 included, shows the hourglass icon; any negative
                // code shows the error icon.
                holder.iType.setImageResource(getImageResource(item.getError(), mContext));
            }
        } catch (Exception e) {
            // A failure while inflating or binding is printed and swallowed; whatever view exists
            // at that point is still returned, possibly only partly bound.
            e.printStackTrace();
        }
        return view;
    }

    public List<Email> getItems() {
        return mItems;
    }

    public void setItems(final List<Email> items) {
        this.mItems = items;
    }

    class ViewHolder {
        private TextView tText;
        private TextView tEmail;
        private ImageView iType;
        private ImageButton bEdit;
    }

    /**
     * Value 0 selects the black circle; 1, 2 and any other value fall through to the blue circle.
     * getIdentifier returns 0 when no drawable by that name exists in the context's package.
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
     * Resolves the icon in the mipmap type by name on each call. For example, error code -1
     * resolves ic_error_black_18dp, while 0 or 5 resolve the hourglass icon.
     */
    public int getImageResource(int value, Context context) {
        int drawableResURI = 0;
        try {
            String resURIstring;
            if (value >= 0) {
                resURIstring = "ic_hourglass_full_black_18dp";
            } else {
                resURIstring = "ic_error_black_18dp";
            }
            drawableResURI = res.getIdentifier(resURIstring, "mipmap", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableResURI;
    }

    /**
     * Status 1 gives the full-signal icon; 0 and every other value give the signal-off icon.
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
     * Case 1 has no statements of its own and runs into default, so 1 and every value except 0 get
     * pink_500, and only 0 gets blue_grey_500. The returned int is a resolved color value from
     * getColor, not a resource id.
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
