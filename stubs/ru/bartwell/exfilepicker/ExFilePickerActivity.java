/*
 * Stand-in for the file picker library's 1.x activity (Maven Central serves only 2.x, whose
 * classes differ). It lists the folders and files of external storage, leaving out files whose
 * extension is in the "FilterExclude" extra; a tap on a folder opens it, and a tap on a file
 * returns it as an ExFilePickerParcelObject. Back returns no data.
 */
package ru.bartwell.exfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExFilePickerActivity extends ListActivity {
	private File folder;
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File folder) {
		this.folder = folder;
		String[] filter = getIntent().getStringArrayExtra("FilterExclude");
		List<String> excluded = filter == null ? Collections.<String>emptyList() : Arrays.asList(filter);
		files.clear();
		File[] entries = folder.listFiles();
		for (File entry : entries == null ? new File[0] : entries) {
			String name = entry.getName();
			String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
			if (entry.isDirectory() || name.indexOf('.') < 0 || !excluded.contains(extension)) {
				files.add(entry);
			}
		}
		Collections.sort(files);
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File picked = files.get(position);
		if (picked.isDirectory()) {
			showFolder(picked);
			return;
		}
		ArrayList<String> names = new ArrayList<String>(Collections.singletonList(picked.getName()));
		ExFilePickerParcelObject result = new ExFilePickerParcelObject(folder.getAbsolutePath() + File.separator, names, 1);
		setResult(RESULT_OK, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result));
		finish();
	}
}
