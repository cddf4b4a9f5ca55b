package com.gmail.qkzoo1978.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser dialog. It starts in external storage and lists ".." and the current folder's
 * folders (ending in "/") and files. A folder opens on tap; a file is picked on tap. "FileOpen"
 * hands the picked file, or the current folder when none is picked, to the listener on OK;
 * "FileSave" also shows a name field, filled with Default_File_Name or the tapped file, and hands
 * on the folder's path plus that name.
 */
public class SimpleFileDialog {

	public interface SimpleFileDialogListener {
		public void onChosenDir(String chosenDir);
	}

	public String Default_File_Name = "";

	private final Context context;
	private final boolean save;
	private final SimpleFileDialogListener listener;

	private File dir;
	private String picked;
	private final List<String> entries = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText edtName;
	private AlertDialog dialog;

	public SimpleFileDialog(Context context, String mode, SimpleFileDialogListener listener) {
		this.context = context;
		this.save = "FileSave".equals(mode);
		this.listener = listener;
	}

	public void chooseFile_or_Dir() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (save) {
			edtName = new EditText(context);
			edtName.setSingleLine();
			edtName.setText(Default_File_Name);
			layout.addView(edtName);
		}
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String entry = entries.get(position);
				if (entry.equals("..")) {
					open(dir.getParentFile() != null ? dir.getParentFile() : dir);
				} else if (entry.endsWith("/")) {
					open(new File(dir, entry.substring(0, entry.length() - 1)));
				} else if (save) {
					edtName.setText(entry);
				} else {
					picked = entry;
					dialog.setTitle(new File(dir, entry).getPath());
				}
			}
		});
		layout.addView(list);

		dialog = new AlertDialog.Builder(context)
				.setTitle("")
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						String name = save ? edtName.getText().toString().trim() : picked;
						listener.onChosenDir(name == null || name.length() == 0 ? dir.getPath() : new File(dir, name).getPath());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		open(Environment.getExternalStorageDirectory());
		dialog.show();
	}

	private void open(File folder) {
		dir = folder;
		picked = null;
		entries.clear();
		entries.add("..");
		List<String> files = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					entries.add(child.getName() + "/");
				} else {
					files.add(child.getName());
				}
			}
		}
		entries.addAll(files);
		adapter.notifyDataSetChanged();
		dialog.setTitle(folder.getPath());
	}
}
