/*
 * Binds a list of AppInfo entries to rows of a caller-supplied layout, showing each app's icon,
 * label and memory size as a readable size string. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the lookups by id happen only when a row is first inflated.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppMemAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Layout inflated for each new row; it must contain the appIcon, appName and appSize ids that
     * getView looks up.
     */
    private int resid;

    public AppMemAdapter(Context context, int textViewResourceId,List<AppInfo> objects) {
        super(context, textViewResourceId, objects);

        resid = textViewResourceId;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final AppInfo info = getItem(pos);
        View view;
        ViewHolder viewHolder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resid, null);
            viewHolder = new ViewHolder();
            viewHolder.appIcon = view.findViewById(R.id.appIcon);
            viewHolder.appName = view.findViewById(R.id.appName);
            viewHolder.appSize = view.findViewById(R.id.appSize);

            // The tag carries the holder, so a recycled row arriving as convertView skips
            // findViewById.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.appIcon.setImageDrawable(info.getIcon());
        viewHolder.appName.setText(info.getName());
        // getVsize is in bytes; formatFileSize turns it into a short localized string with its
        // unit.
        viewHolder.appSize.setText(Formatter.formatFileSize(this.getContext(), info.getVsize()));

        return view;
    }

    class ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appSize;
    }
}
