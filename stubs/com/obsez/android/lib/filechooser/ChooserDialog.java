// Stand-in for the Android file chooser dialog (com.obsez.android.lib.filechooser, not served by Maven
// Central): lists the folders and the matching files of a directory, opens folders on tap and hands the
// chosen file (or, for a folders-only chooser, the current folder) to the chosen listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private List<String> suffixes = new ArrayList<>();
    private File currentDir;
    private Result result;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = new ArrayList<>();
        for (String suffix : suffixes) this.suffixes.add(suffix.toLowerCase(Locale.ROOT));
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        File file = new File(startFile);
        currentDir = file.isDirectory() ? file : file.getParentFile();
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        result = listener;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null) currentDir = new File("/");
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                currentDir = file;
                refresh();
            } else {
                dialog.dismiss();
                if (result != null) result.onChoosePath(file.getAbsolutePath(), file);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel());
        if (dirOnly) {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                if (result != null) result.onChoosePath(currentDir.getAbsolutePath(), currentDir);
            });
        }
        dialog = builder.create();
        dialog.setOnCancelListener(cancelListener);
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<>();
        File parentDir = currentDir.getParentFile();
        if (parentDir != null) {
            entries.add(parentDir);
            names.add("..");
        }
        File[] files = currentDir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (!allowHidden && file.isHidden()) continue;
                if (!file.isDirectory() && (dirOnly || !matches(file))) continue;
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(currentDir.getAbsolutePath());
    }

    private boolean matches(File file) {
        if (suffixes.isEmpty()) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && suffixes.contains(name.substring(dot + 1));
    }
}
