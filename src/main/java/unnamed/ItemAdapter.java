package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.abc.luzmoto.R;
import com.abc.luzmoto.ServicioNotificacion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Rows of one list of apps: icon, label and a check that tells whether the app's package is in
 * "listaPaquetes". Shows the apps whose label contains the search query, and indexes them by their
 * first letter.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer, View.OnClickListener {

    // The whole list, listItems1 or listItems2, sorted in place by MainActivity.sortLists
    public final ArrayList items;
    /**
     * The rows displayed, always a subset of items in the same order as items.
     */
    public final ArrayList<ApplicationInfo> shown = new ArrayList<>();
    /**
     * sections and sectionPositions are parallel and rebuilt by getSections. Entry i is a first
     * letter and the position of its first row.
     */
    public final ArrayList<String> sections = new ArrayList<>();
    public final ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Stored lowercased, so filter can run again with it after a sort.
     */
    public String query = "";
    /**
     * Null until the adapter is attached, and both filtering and binding load labels through it.
     */
    public PackageManager packageManager;

    public ItemAdapter(ArrayList items) {
        this.items = items;
        // Every item is shown until the first filter.
        shown.addAll(items);
    }

    // The labels are read through the PackageManager of the list's context
    @Override public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        packageManager = recyclerView.getContext().getPackageManager();
    }

    // Also called with the same query after items is sorted again
    public final void filter(String query) {

        // Both sides are lowercased, so "Ban" finds "banco".
        this.query = query.toLowerCase();
        shown.clear();

        for (Object item : items) {
            if (((ApplicationInfo) item).loadLabel(packageManager).toString().toLowerCase().contains(this.query)) shown.add((ApplicationInfo) item);
        }

        // A whole-list refresh, since rows can be added, removed or moved.
        notifyDataSetChanged();
    }

    public final boolean isMarked(ApplicationInfo info) {
        // Read from preferences on every call, so it reflects marks changed anywhere.
        return AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>()).contains(info.packageName);
    }

    // Adds (mark) or removes the packages of apps in "listaPaquetes" and redraws the rows
    public final void mark(Context context, List<ApplicationInfo> apps, boolean mark) {

        // Copied, because the set returned by getStringSet must not be modified. Saving the
        // changed copy is what stores the change.
        HashSet<String> packages = new HashSet<>(AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>()));

        for (ApplicationInfo info : apps) {
            // Adding a package already present, or removing one that is absent, leaves the set
            // unchanged.
            if (mark) packages.add(info.packageName);
            else packages.remove(info.packageName);
        }

        AppSettings.preferences.edit().putStringSet("listaPaquetes", packages).apply();
        // A running service rereads the list in onStartCommand
        if (AppSettings.activated) context.startService(new Intent(context, ServicioNotificacion.class));
        // Redraws every row, since marking a group changes the checks of many rows.
        notifyDataSetChanged();
    }

    @NonNull @Override public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aplicacion, parent, false);
        // One listener serves all rows. The row's tag, set on bind, tells which app was clicked.
        view.setOnClickListener(this);

        return new RecyclerView.ViewHolder(view) {};
    }

    @Override public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ApplicationInfo info = shown.get(position);

        holder.itemView.setTag(info);
        ((ImageView) holder.itemView.findViewById(R.id.iconoApp)).setImageDrawable(info.loadIcon(packageManager));
        ((TextView) holder.itemView.findViewById(R.id.nombreApp)).setText(info.loadLabel(packageManager));
        ((CheckBox) holder.itemView.findViewById(R.id.marcaApp)).setChecked(isMarked(info));
    }

    @Override public final int getItemCount() {
        return shown.size();
    }

    // A click on a row marks or unmarks its app
    @Override public final void onClick(View view) {
        ApplicationInfo info = (ApplicationInfo) view.getTag();
        // Toggles: the new state is the opposite of the stored one.
        mark(view.getContext(), Collections.singletonList(info), !isMarked(info));
    }

    // The first letters of the shown apps in display order, each once
    @Override public final Object[] getSections() {

        sections.clear();
        sectionPositions.clear();

        for (int i = 0; i < shown.size(); i++) {

            String letter = letterAt(i);

            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }

        return sections.toArray(new String[0]);
    }

    @Override public final int getPositionForSection(int section) {
        // Valid only after getSections has run for the current shown list. A section out of range
        // throws.
        return sectionPositions.get(section);
    }

    @Override public final int getSectionForPosition(int position) {
        // Returns -1 when the letter is not among the sections, as when getSections has not run
        // since the last filter.
        return sections.indexOf(letterAt(position));
    }

    public final String letterAt(int position) {
        String label = shown.get(position).loadLabel(packageManager).toString();
        // Uppercased, so "banco" and "Banco" share section B.
        return label.isEmpty() ? label : label.substring(0, 1).toUpperCase();
    }
}
