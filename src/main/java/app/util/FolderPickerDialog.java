/*
 * Shows a full-screen picker that lets the user walk the file system and report one path. A root
 * list of the given starting paths sits at the bottom of a page stack held by the list container,
 * and each tap on a folder pushes a new directory page on top. The header text always holds the
 * path being shown or picked, and OK reads it from there. The add-folder button is visible only
 * while some directory page covers the root, which is also the condition for OK to report
 * anything. One selected-row index is shared by every directory page.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.theme.ThemeManager;
import app.webview.ListContainer;

import com.dratenex.browser.R;

import belderio.CL;

import java.io.File;
import java.util.ArrayList;

public class FolderPickerDialog extends Dialog {
	private String[] paths;
	private boolean foldersOnly;
	private Context context;
	private PickerLayout panel;
	/**
	 * Row position last tapped in any directory page, compared by every page's rows when they
	 * bind; -1 matches no row.
	 */
	private int selectedIndex = -1;
	/**
	 * Stays 0 unless setIconResources is called; only -1 skips setting the window animation in
	 * onCreate.
	 */
	private int animationStyle;
	private int folderIcon;
	private int iconFrameColor;
	private int iconTintColor;
	private int fileIcon;
	private PathSelectListener callback;
	/**
	 * Single close action shared by the Cancel and OK buttons and handed to the list container.
	 */
	private Callback dismissCallback = new Callback() {
		@Override
		public void invoke() {
			dismiss();
		}
	};

	/**
	 * A translucent, title-less theme, plus the top padding added in onCreate, lets the panel fill
	 * the screen below the status bar.
	 */
	public FolderPickerDialog(Context context,boolean foldersOnly,String[] paths,PathSelectListener callback){
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.foldersOnly = foldersOnly;
		this.paths = paths;
		this.callback = callback;
	}

	/**
	 * Must be called before the dialog is first shown, because onCreate builds the panel and row
	 * views that read these icons and colors.
	 */
	public void setIconResources(int animStyle,int folderIcon,int iconFrameColor,int iconTint,int fileIcon){
		this.animationStyle = animStyle;
		this.folderIcon = folderIcon;
		this.iconFrameColor = iconFrameColor;
		this.iconTintColor = iconTint;
		this.fileIcon = fileIcon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		int topPadding = statusBarHeight();
		if(animationStyle != -1) getWindow().setWindowAnimations(animationStyle);
		panel = new PickerLayout(context);
		// The padding moves the header down so it is not drawn under the status bar.
		panel.setPadding(0,topPadding,0,0);
		setContentView(panel);
	}

	/** Height of the system status bar, which the panel keeps clear of. */
	private int statusBarHeight(){
		// getIdentifier returns 0 when the platform has no such dimension, and the padding then
		// falls back to 0.
		int id = context.getResources().getIdentifier("status_bar_height","dimen","android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Stacks the header, the page container and the button row vertically; the container has
	 * weight 1, so it takes all the height the fixed 45dp header and 44dp button row leave free.
	 */
	private class PickerLayout extends LinearLayout {
		private LinearLayout header;
		private TextView pathText;
		private ImageView clearButton;
		private ListContainer listContainer;
		private LinearLayout buttonRow;
		private TextViewFactory.ThemedButton cancelButton;
		private TextViewFactory.ThemedButton okButton;
		private RootListView rootList;

		/**
		 * Asks for a name and creates that folder inside the directory whose path is in the
		 * header, then shows it in the top page.
		 */
		private View.OnClickListener addFolderListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog.create(context,new InputCallback() {
					@Override
					public boolean onConfirm(Object text) {
						if(text == null) return false;
						// Trims the name and removes newlines, since the input field allows more
						// than one line; "  new\nA " becomes "newA".
						String name = ((String) text).trim().replace("\n","");
						File newFolder = new File(pathText.getText().toString(),name);
						if(!newFolder.exists()){
							if(newFolder.mkdir()){
								Entry newEntry = new Entry();
								newEntry.file = newFolder;
								newEntry.name = newFolder.getName();
								// The top page is the last child of the container; index 1 puts
								// the new folder right after the ".." row at index 0.
								DirectoryListView current = (DirectoryListView) listContainer.getChildAt(listContainer.getChildCount()-1);
								current.adapter.entries.add(1,newEntry);
								current.smoothScrollToPosition(0);
								// Without this refresh the list would not show the inserted entry.
								current.adapter.notifyDataSetChanged();
							}
						} else {
							// The name already exists, so the code scrolls to the matching row
							// instead of creating anything; the ".." row is skipped because its
							// file is null.
							DirectoryListView current = (DirectoryListView) listContainer.getChildAt(listContainer.getChildCount()-1);
							for(int i = 0;i < current.adapter.entries.size();i++){
								Entry entry = (Entry) current.adapter.entries.get(i);
								if(entry.file != null && entry.name.equals(name)){
									current.smoothScrollToPosition(i);
									break;
								}
							}
						}
						// Returns false on every path; InputDialog ignores this value.
						return false;
					}
					@Override
					public void onResult(int resultType,String text) {
					}
				}).setButtonLabels(context.getString(R.string.str_ok),context.getString(R.string.str_cancel)).showWithText(context.getString(R.string.str_dialog_add_folder),"",context.getString(R.string.str_dialog_please_input_folder));
			}
		};

		public PickerLayout(Context context){
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setBackgroundColor(0xff333333);

			header = TextViewFactory.createLinearLayout(context,CL.GetLLLP(-1,CL.DipToPix(context,45),0,0,0,0,0),0,0xff333333,null);
			header.setGravity(Gravity.CENTER_VERTICAL);
			this.addView(header);

			String root = context.getResources().getString(R.string.str_select);
			pathText = TextViewFactory.createTextView(context,CL.GetLLLP(-2,-2,1,CL.DipToPix(context,12),0,CL.DipToPix(context,12),0), root,0xffffffff,16,null);
			pathText.setSingleLine();
			// Truncating at the start keeps the end of a long path, the part that names the
			// current folder, in view.
			pathText.setEllipsize(TextUtils.TruncateAt.START);
			pathText.getPaint().setFakeBoldText(true);
			header.addView(pathText);

			// Despite its name, this button opens the add-folder prompt; it stays hidden until a
			// directory page covers the root list.
			clearButton = TextViewFactory.createImageView(context,CL.GetLLLP(CL.DipToPix(context,30),CL.DipToPix(context,30),0,0,0,CL.DipToPix(context,12),0),null,addFolderListener);
			clearButton.setImageDrawable(TextViewFactory.createIconDrawable(FolderPickerDialog.this.context,iconFrameColor,iconTintColor));
			clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			clearButton.setVisibility(View.GONE);
			header.addView(clearButton);

			// Holds the stack of list pages; its first child is the root list added below.
			listContainer = new ListContainer(context,dismissCallback);
			listContainer.setBackgroundColor(0xff2e2e2e);
			listContainer.setLayoutParams(CL.GetLLLP(-1,-2,1,0,0,0,0));

			this.addView(listContainer);

			buttonRow = new LinearLayout(context);
			buttonRow.setLayoutParams(CL.GetLLLP(-1,CL.DipToPix(context,44),0,0,0,0,0));
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonRow.setGravity(Gravity.CENTER_VERTICAL);
			this.addView(buttonRow);

			cancelButton = TextViewFactory.createButton(context,CL.GetLLLP(-2,-1,0,0,0,0,0), FolderPickerDialog.this.context.getString(R.string.str_cancel),16,0xff005880,0xff0097dc,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissCallback.invoke();
				}
			});
			cancelButton.setBackgroundColors(0xffffff,0xff606060);
			cancelButton.setMinimumWidth(CL.DipToPix(context,80));
			buttonRow.addView(cancelButton);

			okButton = TextViewFactory.createButton(context,CL.GetLLLP(-2,-1,1,0,0,0,0), FolderPickerDialog.this.context.getString(R.string.str_ok),16,0xff005880,0xff0097dc, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissCallback.invoke();
					// The dialog is dismissed first, then the path is reported only when the
					// button is visible, so a tap on OK at the root list reports nothing; after
					// tapping a root entry "/sdcard" it reports "/sdcard".
					if(callback != null && clearButton.getVisibility() == View.VISIBLE) callback.onPathSelected(pathText.getText().toString());
				}
			});
			okButton.setBackgroundColors(0xffffff,0xff606060);
			okButton.setMinimumWidth(CL.DipToPix(context,80));
			buttonRow.addView(okButton);

			rootList = new RootListView(FolderPickerDialog.this.context,paths);
			listContainer.addView(rootList);

			// Runs last so the theme colors replace the fixed colors set on each view above.
			applyTheme();
		}

		public void applyTheme(){
			ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
			this.setBackgroundColor(theme.backgroundColor);
			listContainer.setBackgroundColor(theme.backgroundColor);
			okButton.setBackgroundColors(theme.backgroundColor,theme.popWindowSecondaryColor);
			okButton.setTextColors(theme.mainMenuTextColor,theme.mainMenuTextColor);
			cancelButton.setBackgroundColors(theme.backgroundColor,theme.popWindowSecondaryColor);
			cancelButton.setTextColors(theme.mainMenuTextColor,theme.mainMenuTextColor);
			header.setBackgroundColor(theme.backgroundColor);
			pathText.setTextColor(theme.mainMenuTextColor);
			rootList.applyTheme();
		}

		@Override
		protected void onLayout(boolean changed,int l,int t,int r,int b){
			// On a size change Cancel gets half the width; OK has weight 1 and takes the rest,
			// e.g. 1080px wide gives Cancel 540px.
			super.onLayout(changed,l,t,r,b);
			if(changed){
				int width = this.getWidth();
				int half = width/2;
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
				params.width = half;
				cancelButton.setLayoutParams(params);
			}
		}
	}

	/**
	 * Row for one starting path in the root list, showing the folder icon and the full path.
	 */
	private class PathItemView extends LinearLayout {
		private ImageView icon;
		private TextView label;
		private File file;

		public PathItemView(Context context){
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			icon = TextViewFactory.createImageView(context,CL.GetLLLP(CL.DipToPix(context,32),CL.DipToPix(context,32),0,CL.DipToPix(context,12),CL.DipToPix(context,8),CL.DipToPix(context,12),CL.DipToPix(context,8)),null,null);
			icon.setImageDrawable(context.getResources().getDrawable(folderIcon));
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.addView(icon);

			label = TextViewFactory.createTextView(context,CL.GetLLLP(-2,-2,1,0,CL.DipToPix(context,8),CL.DipToPix(context,12),CL.DipToPix(context,8)),"",0xffe2e2e2,16,null);
			this.addView(label);

			applyTheme();
		}

		public void applyTheme(){
			ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
			label.setTextColor(theme.mainMenuTextColor);
		}

		/**
		 * Shows the absolute path, so a relative starting path is shown resolved against the
		 * working directory.
		 */
		public void setFile(File f){
			file = f;
			label.setText(file.getAbsolutePath());
		}
	}

	/**
	 * One row of a directory page: type 0 is a folder, type 1 a file, and a null file marks the
	 * ".." row, whose name stays null.
	 */
	private class Entry {
		public String name;
		public int type;
		public File file;
	}

	private class EntryRowView extends LinearLayout {
		private ImageView icon;
		private TextView label;
		private Entry entry;

		public EntryRowView(Context context){
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			icon = TextViewFactory.createImageView(context,CL.GetLLLP(CL.DipToPix(context,32),CL.DipToPix(context,32),0,CL.DipToPix(context,12),CL.DipToPix(context,8),CL.DipToPix(context,12),CL.DipToPix(context,8)),null,null);
			icon.setImageDrawable(context.getResources().getDrawable(folderIcon));
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.addView(icon);

			label = TextViewFactory.createTextView(context,CL.GetLLLP(-2,-2,0,0,0,CL.DipToPix(context,12),0),"",0xffe2e2e2,16,null);
			label.setSingleLine();
			label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			this.addView(label);

			applyTheme();
		}

		public void applyTheme(){
			ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
			label.setTextColor(theme.mainMenuTextColor);
			this.setBackgroundColor(theme.backgroundColor);
		}

		/**
		 * Binds the row and highlights it when its position equals the shared selected index.
		 */
		public void bindEntry(Entry entry,int index){
			this.entry = entry;
			// The ".." row only gets its label; its icon and background are left as they were.
			if(entry.file == null){
				label.setText("..");
			} else {
				label.setText(entry.name);
				if(entry.type == 1){
					icon.setImageDrawable(context.getResources().getDrawable(fileIcon));
				} else {
					icon.setImageDrawable(context.getResources().getDrawable(folderIcon));
				}
				ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
				if(index == selectedIndex) this.setBackgroundColor(theme.popWindowSecondaryColor);
				else this.setBackgroundColor(theme.backgroundColor);
			}
		}
	}

	private class PathAdapter extends BaseAdapter {
		private File[] files;
		/**
		 * Turns each starting path into a File once; the array length fixes the row count.
		 */
		public PathAdapter(String[] paths){
			files = new File[paths.length];
			for(int i = 0;i < paths.length;i++) files[i] = new File(paths[i]);
		}
		@Override
		public int getCount(){ return (files == null) ? 0 : files.length; }

		@Override
		public Object getItem(int position){ return null; }

		@Override
		public long getItemId(int position){ return 0L; }

		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			View result = convertView;
			if(convertView == null) result = new PathItemView(context);
			PathItemView row = (PathItemView) result;
			// Reuses the recycled row when one is given, so only the file and label change.
			row.setFile(files[position]);
			return result;
		}
	}

	/**
	 * Bottom page of the stack, listing the starting paths; tapping one opens it as a directory
	 * page.
	 */
	private class RootListView extends ListView implements ListContainer.PageBackListener {
		private PathAdapter adapter;
		private Context context;
		public RootListView(Context context,String[] paths){
			super(context);
			this.context = context;
			this.setOnItemClickListener(itemClickListener);
			this.setCacheColorHint(0);
			this.setDivider(new ColorDrawable(0xff363636));
			this.setDividerHeight(1);
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[]{
					-android.R.attr.state_pressed,android.R.attr.state_selected,-android.R.attr.state_selected
			},new ColorDrawable(0x00000000));
			selector.addState(new int[]{ android.R.attr.state_pressed },new ColorDrawable(0x993d6f59));
			this.setSelector(selector);
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
			adapter = new PathAdapter(paths);
			this.setAdapter(adapter);
		}
		public void applyTheme(){
			ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
			this.setBackgroundColor(theme.backgroundColor);
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[]{
					-android.R.attr.state_pressed,android.R.attr.state_selected
			},new ColorDrawable(theme.popWindowSecondaryColor));
			selector.addState(new int[]{ android.R.attr.state_pressed },new ColorDrawable(theme.popWindowSecondaryColor));
			this.setSelector(selector);
			this.setDivider(new ColorDrawable(theme.popWindowPressedColor));
		}
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Reads the clicked file straight from the adapter's array, because getItem always
				// returns null.
				panel.pathText.setText(adapter.files[position].getAbsolutePath());
				DirectoryListView dirList = new DirectoryListView(context,adapter.files[position].getAbsolutePath());
				panel.listContainer.push(dirList);
			}
		};

		/**
		 * Reports back as not handled, so this page never closes itself.
		 */
		@Override
		public boolean handleBack(){ return false; }
		@Override
		public void onPageReleased(){}
		@Override
		public void onPageShown(){
			// Returning to the root list hides the add button and puts the caption back, so OK
			// then reports no path.
			panel.clearButton.setVisibility(View.GONE);
			panel.pathText.setText(context.getResources().getString(R.string.str_select));
		}
		@Override
		public void onPageCovered(){
			// Shown once any directory page is pushed over the root, which also enables OK to
			// report a path.
			panel.clearButton.setVisibility(View.VISIBLE);
		}
	}

	private class EntryAdapter extends BaseAdapter {
		private String directory;
		private ArrayList entries;
		/**
		 * Lists one directory; index 0 is always the ".." row, followed by entries in the order
		 * listFiles returns them.
		 */
		public EntryAdapter(String dirPath){
			directory = dirPath;
			entries = new ArrayList();
			// an entry without a file is the ".." row leading back up
			Entry parent = new Entry();
			entries.add(parent);
			File dir = new File(dirPath);
			// listFiles returns null when the path is not a readable directory, and then only the
			// ".." row is listed.
			File[] files = dir.listFiles();
			if(files != null){
				for(int i = 0;i < files.length;i++){
					Entry entry = new Entry();
					if(files[i].isFile()){
						// In folders-only mode files are skipped, so just directories (type 0)
						// remain.
						if(foldersOnly) continue;
						entry.type = 1;
					} else {
						entry.type = 0;
					}
					entry.file = files[i];
					entry.name = entry.file.getName();
					entries.add(entry);
				}
			}
		}
		@Override
		public int getCount(){ return (entries == null) ? 0 : entries.size(); }

		@Override
		public Object getItem(int position){ return null; }

		@Override
		public long getItemId(int position){ return 0L; }

		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			View result = convertView;
			if(convertView == null) result = new EntryRowView(context);
			EntryRowView row = (EntryRowView) result;
			row.bindEntry((Entry) entries.get(position),position);
			return result;
		}
	}

	/**
	 * A page for one directory; tapping a folder pushes a new page and tapping ".." pops this one.
	 */
	private class DirectoryListView extends ListView implements ListContainer.PageBackListener {
		private EntryAdapter adapter;
		public DirectoryListView(Context context,String path){
			super(context);
			this.setOnItemClickListener(itemClickListener);
			this.setCacheColorHint(0);
			this.setDivider(new ColorDrawable(0xff363636));
			this.setDividerHeight(1);
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[]{
					-android.R.attr.state_pressed,android.R.attr.state_selected,-android.R.attr.state_selected
			},new ColorDrawable(0x00000000));
			selector.addState(new int[]{ android.R.attr.state_pressed },new ColorDrawable(0x993d6f59));
			this.setSelector(selector);
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
			adapter = new EntryAdapter(path);
			this.setAdapter(adapter);
			applyTheme();
		}
		public void applyTheme(){
			ThemeManager.ThemeStyle theme = ThemeManager.styleFor(ThemeManager.getSavedTheme());
			this.setBackgroundColor(theme.backgroundColor);
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[]{
					-android.R.attr.state_pressed,android.R.attr.state_selected
			},new ColorDrawable(theme.popWindowSecondaryColor));
			selector.addState(new int[]{ android.R.attr.state_pressed },new ColorDrawable(theme.popWindowSecondaryColor));
			this.setSelector(selector);
			this.setDivider(new ColorDrawable(theme.popWindowPressedColor));
		}
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Recorded before branching, so the highlight follows the tapped row even when it
				// is a file.
				selectedIndex = position;
				Entry entry = (Entry) adapter.entries.get(position);
				// A null file means the ".." row, which closes this page the same way the back
				// action does.
				if(entry.file == null){
					handleBack();
				} else if(entry.type == 0){
					panel.pathText.setText(entry.file.getAbsolutePath());
					DirectoryListView dirList = new DirectoryListView(context,entry.file.getAbsolutePath());
					panel.listContainer.push(dirList);
				} else {
					// A file opens nothing; its path goes to the header, which OK then reports.
					panel.pathText.setText(entry.file.getAbsolutePath());
				}
				// Rebinding all rows moves the highlight to the newly selected index.
				adapter.notifyDataSetChanged();
			}
		};

		@Override
		public boolean handleBack(){
			panel.listContainer.pop(this,true);
			return true;
		}
		@Override
		public void onPageReleased(){}
		@Override
		public void onPageShown(){
			panel.pathText.setText(adapter.directory);
		}
		@Override
		public void onPageCovered(){}
	}
}
