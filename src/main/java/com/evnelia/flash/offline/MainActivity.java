/*
 * Builds the launcher list from a resource array of simple class names. Each name that is not this
 * screen, and that the package manager knows, becomes a row with its activity label, and tapping a
 * row starts that activity through Navigator.
 */
package com.evnelia.flash.offline;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the app's sections under their labels and opens the one tapped.
 */
public class MainActivity extends AndromoActivity {
    @Override
    protected void setContentView() {
        final List<ComponentName> sections = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        for (String name : getResources().getStringArray(R.array.activity_000_classes)) {
            ComponentName section = new ComponentName(this, getPackageName() + "." + name);
            // Skips an entry naming this launcher, so it never lists itself.
            if (section.getClassName().equals(getClass().getName())) {
                continue;
            }
            try {
                // The label is loaded before the component is added, so an undeclared class throws
                // before either list grows, keeping labels and sections index-aligned.
                labels.add(packageManager.getActivityInfo(section, 0).loadLabel(packageManager));
                sections.add(section);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes sections directly, which relies on that alignment.
                Navigator.open(MainActivity.this, new Intent().setComponent(sections.get(position)));
            }
        });
        setContentView(list);
    }
}
