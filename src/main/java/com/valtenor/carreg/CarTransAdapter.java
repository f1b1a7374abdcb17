/*
 * Drives the car's maintenance overview list. Section views are built on demand, and loadSection
 * picks each section's own AsyncTask, which writes record ids, notes flags and loading flags back
 * into the shared per-group arrays. Button rows read those arrays to wire the add, edit and note
 * actions, which open activities through openEditor and openNoteEditor. notifyDataSetChanged
 * resets the arrays and reloads the built sections, and the real list redraw waits until
 * onLoadStepDone has been called three times.
 */
package com.valtenor.carreg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mojauto.R;

/**
 * Expandable list with one group per entry of App.transactionTypeIds plus a last timeline group that has
 * no children. Each real group has two children: child 0 is its section view, built once and
 * cached in groupViews, and child 1 is the add/edit/note button row.
 */
public class CarTransAdapter extends BaseExpandableListAdapter {
	
	 /**
	  * Supplies carId for every query and is the context for intents, dialogs and empty views.
	  */
	 MainAct activity;
	 
	 /**
	  * Each editor intent is created on first use by openEditor and then reused, so its extras
	  * carry over between launches.
	  */
	 private Intent oilEditIntent;
	 private Intent brakeEditIntent;
	 private Intent acEditIntent;
	 private Intent gbEditIntent;
	 private Intent tireEditIntent;
	 private Intent batteryEditIntent;
	 private Intent partEditIntent;
	 private Intent currentEditIntent;
	 private Intent noteIntent;
	 /**
	  * Per-group overdue flags from getCriticalFlags. When null, the next getGroupView call reads
	  * them again.
	  */
	 private boolean[] highlighted;
	 
	 /**
	  * One group more than there are type ids, for the timeline header.
	  */
	 protected static final int groupCount = App.transactionTypeIds.length+1;
	 /**
	  * PreloadTask sets this once its pass ends, and isLoaded reports it.
	  */
	 boolean dataLoaded= false;
	 /**
	  * True from notifyDataSetChanged until onLoadStepDone finishes the refresh. Load tasks check
	  * it to decide whether to report a step.
	  */
	 boolean refreshing= false;
	 
	 //colors
	 int redColor= App.resources.getColor(R.color.red);
	 int blackColor= App.resources.getColor(R.color.black);
	 
	 /**
	  * Counts finished load steps in the current refresh and goes back to 0 when it reaches 3.
	  */
	 private int pendingLoads=0;
	 private ExpandableListView listView;
	 /**
	  * Section views by group, built once and kept. getChildView never recycles them through
	  * convertView.
	  */
	 View[] groupViews;
	 /**
	  * These per-section arrays are filled by createSectionView. Index 0 is the loading panel and
	  * index 1 the body, which setLoadingVisible swaps. Higher indexes are the fields the matching
	  * load task fills.
	  */
	 View[] currentViews;
	 View[] oilViews;
	 View[] brakeViews;
	 View[] gbViews;
	 View[] tireViews;
	 View[] acViews;
	 View[] batteryViews;
	 View[] partViews;
	 
	 /**
	  * The type code handed to each group's edit button. It is a copy of App.transactionTypeIds,
	  * except that getChildView may replace slot 0 with the car's last stored code.
	  */
	 int[] typeCodes;
	 /**
	  * Indexed by group position. A value below 1 means "not looked up yet" or "no record", so
	  * getChildView queries the database again. These arrays have 8 slots, so App.transactionTypeIds must
	  * not have more than 8 entries.
	  */
	 int[] recordIds= new int[]{-1,-1,-1,-1,-1,-1,-1,-1};
	 /**
	  * sectionLoaded means a task has filled the view. sectionLoading means a task is running, so
	  * loadSection skips. sectionHasNotes picks the asterisk background for the note button.
	  */
	 boolean[] sectionLoaded= new boolean[8];
	 boolean[] sectionLoading= new boolean[8];
	 boolean[] sectionHasNotes= new boolean[8];
	 
	 /**
	  * Copies the type ids so that slot 0 can change without touching App's array, then starts
	  * PreloadTask right away to build and load every section.
	  */
	 public CarTransAdapter(MainAct actvty, ExpandableListView listView) {
		super();
		activity=actvty;
		this.listView=listView;
		groupViews= new View[App.transactionTypeIds.length];
		typeCodes= App.transactionTypeIds.clone();
		new PreloadTask(this).execute();
	}

	/**
	 * Maps a count string to a drawable with 0 to 3 boxes checked. Whitespace is trimmed,
	 * non-numeric text is logged and treated as 0, and numbers are clamped: " 2 " gives
	 * boxes_2checked, "7" gives boxes_3checked, and "-4" or "abc" give boxes_0checked.
	 */
	protected static int checkboxDrawable(String checksbox){
		int resId= R.drawable.boxes_0checked;
		int n= 0;	//0-3
		String check= checksbox.trim();
		if(!check.isEmpty()){
			try {
				n= Integer.parseInt(check);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			if(n < 0)
				n= 0;
			else if(n > 3)
				n= 3;
		}
		
		switch (n){
		case 1:
			resId= R.drawable.boxes_1checked;
			break;
		case 2:
			resId= R.drawable.boxes_2checked;
			break;
		case 3:
			resId= R.drawable.boxes_3checked;
			break;
		case 0:
			break;
		default:
			break;
		}

		return resId;
	}
	
	/**
	 * Inflates the section layout for a group without attaching it, and stores its key views in
	 * that section's array so the group's load task can fill them. A group above 7 returns null.
	 * Calling it again replaces the array.
	 */
	View createSectionView(int groupId){
		View view= null;
		switch (groupId) {
		case 0:
			view= App.layoutInflater.inflate(R.layout.display_current, listView, false);
			currentViews= new View[5];
			currentViews[0]= view.findViewById(R.id.llFetchingCur);
			currentViews[1]= view.findViewById(R.id.llBody);
			currentViews[2]= view.findViewById(R.id.curD_tv3MaxMileage);
			currentViews[3]= view.findViewById(R.id.curD_tv20maxMileageU);
			currentViews[4]= view.findViewById(R.id.curD_tv21Date);

			((TextView) currentViews[2]).setTypeface(App.getInstance().getDigitalFont());

			break;
			
		case 1:
			view= App.layoutInflater.inflate(R.layout.display_eoil, listView, false);
			oilViews= new View[12];
			oilViews[0]= view.findViewById(R.id.llFetching);
			oilViews[1]= view.findViewById(R.id.llBody);
			oilViews[2]= view.findViewById(R.id.eoilD_tv2Date);
			oilViews[3]= view.findViewById(R.id.eoilD_tv6Type);
			oilViews[4]= view.findViewById(R.id.eoilD_tv7RepFreq);
			oilViews[5]= view.findViewById(R.id.eoilD_tv3RepMileage);
			oilViews[6]= view.findViewById(R.id.eoilD_tv20RepMileageU);
			oilViews[7]= view.findViewById(R.id.eoilD_tv9NextMileage); 
			oilViews[8]= view.findViewById(R.id.eoilD_tv20NextMileageU);
			oilViews[9]= view.findViewById(R.id.eoilD_pb11Progress);
			oilViews[10]= view.findViewById(R.id.eoilD_iv13ChkBox);
			oilViews[11]= view.findViewById(R.id.eoilD_tv22ReminDist);
			
			((TextView) oilViews[5]).setTypeface(App.getInstance().getDigitalFont());
			((TextView) oilViews[7]).setTypeface(App.getInstance().getDigitalFont());
			
			break;

		case 2:
			view= App.layoutInflater.inflate(R.layout.display_brakes, listView, false);
			brakeViews= new View[12];
			brakeViews[0]= view.findViewById(R.id.llFetechBreak);
			brakeViews[1]= view.findViewById(R.id.llBody);
			brakeViews[2]= view.findViewById(R.id.brakeD_tv2Date);
			brakeViews[3]= view.findViewById(R.id.brakeD_tv6Type);
			brakeViews[4]= view.findViewById(R.id.brakeD_tv7RepFreq);
			brakeViews[5]= view.findViewById(R.id.brakeD_tv3RepMileage);
			brakeViews[6]= view.findViewById(R.id.brakeD_tv20RepMileageU);
			brakeViews[7]= view.findViewById(R.id.brakeD_tv9NextMileage);
			brakeViews[8]= view.findViewById(R.id.brakeD_tv20NextMileageU);
			brakeViews[9]= view.findViewById(R.id.brakeD_pb11Progress);
			brakeViews[10]= view.findViewById(R.id.brakeD_tv17ilDate);
			brakeViews[11]= view.findViewById(R.id.brakeD_tv22ReminDist);
			
			((TextView) brakeViews[5]).setTypeface(App.getInstance().getDigitalFont());
			((TextView) brakeViews[7]).setTypeface(App.getInstance().getDigitalFont());
			
			break;
			
		case 3:
			view= App.layoutInflater.inflate(R.layout.display_ac, listView, false);
			acViews= new View[4];
			acViews[0]= view.findViewById(R.id.llFetechAc);
			acViews[1]= view.findViewById(R.id.llBody);
			acViews[2]= view.findViewById(R.id.acD_tvCheckDate);
			acViews[3]= view.findViewById(R.id.acD_tvGaFill);
			
			break;
			
		case 4:
			view= App.layoutInflater.inflate(R.layout.display_gb, listView, false);
			gbViews= new View[6];
			gbViews[0]= view.findViewById(R.id.llFetechGB);
			gbViews[1]= view.findViewById(R.id.llBody);
			gbViews[2]= view.findViewById(R.id.gbD_tv21CheckDate);
			gbViews[3]= view.findViewById(R.id.gbD_tv3Mileage);
			gbViews[4]= view.findViewById(R.id.gbD_tv20MileageU);
			gbViews[5]= view.findViewById(R.id.gbD_tv17OilCheckDate);
			
			((TextView) gbViews[3]).setTypeface(App.getInstance().getDigitalFont());
			
			break;
			
		case 5:
			view= App.layoutInflater.inflate(R.layout.display_tires, listView, false);
			tireViews= new View[11];
			tireViews[0]= view.findViewById(R.id.llFetechTier);
			tireViews[1]= view.findViewById(R.id.llBody);
			tireViews[2]= view.findViewById(R.id.tireD_tv2Date);
			tireViews[3]= view.findViewById(R.id.tireD_tv6Type);
			tireViews[4]= view.findViewById(R.id.tireD_tv7RepFreq);
			tireViews[5]= view.findViewById(R.id.tireD_tv3RepMileage);
			tireViews[6]= view.findViewById(R.id.tireD_tv20RepMileageU);
			tireViews[7]= view.findViewById(R.id.tireD_tv9NextMileage);
			tireViews[8]= view.findViewById(R.id.tireD_tv20NextMileageU);
			tireViews[9]= view.findViewById(R.id.tireD_pb11Progress);
			tireViews[10]= view.findViewById(R.id.tireD_tv22ReminDist);
			
			((TextView) tireViews[5]).setTypeface(App.getInstance().getDigitalFont());
			((TextView) tireViews[7]).setTypeface(App.getInstance().getDigitalFont());
			
			break;
			
		case 6:
			view= App.layoutInflater.inflate(R.layout.display_battery, listView, false);
			batteryViews= new View[6];
			batteryViews[0]= view.findViewById(R.id.llFetechBat);
			batteryViews[1]= view.findViewById(R.id.llBody);
			batteryViews[2]= view.findViewById(R.id.btrD_tv21Date);
			batteryViews[3]= view.findViewById(R.id.btrD_tv6Type);
			batteryViews[4]= view.findViewById(R.id.btrD_tv8RepInterv);
			batteryViews[5]= view.findViewById(R.id.btrD_tv10NextDate);
			
			break;
			
		case 7:
			view= App.layoutInflater.inflate(R.layout.display_parts, listView, false);
			partViews= new View[7];
			partViews[0]= view.findViewById(R.id.llFetechPart);
			partViews[1]= view.findViewById(R.id.llBody);
			partViews[2]= view.findViewById(R.id.partD_tv2Date);
			partViews[3]= view.findViewById(R.id.partD_tv6Type);
			partViews[4]= view.findViewById(R.id.partD_tv3RepMileage);
			partViews[5]= view.findViewById(R.id.partD_tv20RepMileageU);
			partViews[6]= view.findViewById(R.id.partD_tv23Cost);
			
			((TextView) partViews[4]).setTypeface(App.getInstance().getDigitalFont());

			break;

		default:
			break;
		}
		
		return view;
	}
	
	/**
	 * Builds or rebinds the button row for one group. Listeners are replaced on every bind, so
	 * they always hold the current record id and type code.
	 */
	private View createButtonsView(int groupId, View convertView, int recordId, int currentMX, boolean hasNote){
		View view= convertView;
		ButtonsHolder holder;
		
		if(convertView == null){
			view= App.layoutInflater.inflate(R.layout.buttons_trans_display, listView, false);
			holder= new ButtonsHolder();
			holder.addButton= (Button) view.findViewById(R.id.button_add);
			holder.editButton= (ImageButton) view.findViewById(R.id.button_edit);
			holder.noteButton= (ImageButton) view.findViewById(R.id.button_note);
			
			view.setTag(holder);
		}else{
			holder= (ButtonsHolder) convertView.getTag();
			// A recycled row whose holder has no add button is dropped, and a fresh row is built
			// by calling this method again with a null convertView.
			if(holder.addButton == null){
				Log.e("carLastTransAdt", " !!! UFEX convertView passed for Buttons NOT Correct");
				view= createButtonsView(groupId, null, recordId, currentMX, hasNote);
				return view;
			}
		}
		
		holder.addButton.setEnabled(true);
		holder.addButton.setOnClickListener(new NewTransClickListener(this, groupId, recordId));
		
		if(groupId == 0)
			holder.addButton.setText(R.string.button_update);
		else
			holder.addButton.setText(R.string.button_add_new);
		
		// A record id below 1 means there is no record, so edit and note are disabled and keep
		// whatever listeners they had.
		if(recordId > 0){
        	holder.editButton.setEnabled(true);
			
			// When group 0's stored code is not 28014, editing first goes through a warning dialog
			// and the note button is turned off. The note listener is still set below.
			if(groupId == 0 && currentMX != 28014){
				holder.editButton.setOnClickListener(new EditWarningClickListener(this, currentMX, recordId));
				holder.noteButton.setEnabled(false);
			}else{
				holder.editButton.setOnClickListener(new EditTransClickListener(this, currentMX, recordId));
				holder.noteButton.setEnabled(true);
				if(hasNote)
					holder.noteButton.setBackgroundResource(R.drawable.selector_note_asterix);				
				else
					holder.noteButton.setBackgroundResource(R.drawable.selector_button_note);
			}
			
			holder.noteButton.setOnClickListener(new NoteClickListener(this, recordId));
					
		}else{
			holder.editButton.setEnabled(false);
			holder.noteButton.setEnabled(false);
		}
		
		return view;
	}
	
	/**
	 * Picks the editor activity for a type code, reusing one cached intent per type, and starts it
	 * with the car id and the new/edit flag. An unknown code starts nothing. For example, code
	 * 1592 with createNew false opens BrakeEditAct with _id set to recordId.
	 */
	final void openEditor(int maintType, boolean createNew, int recordId){
		Intent intent= null;
		
		switch (maintType) {
		case 1591:
			if(oilEditIntent == null)
				oilEditIntent= new Intent(activity, EOilEditAct.class);
			intent= oilEditIntent;
			break;
			
		case 1592:
			if(brakeEditIntent == null)
				brakeEditIntent= new Intent(activity, BrakeEditAct.class);
			intent= brakeEditIntent;
			break;
			
		case 7015:
			if(gbEditIntent == null)
				gbEditIntent= new Intent(activity, GBEditAct.class);
			intent= gbEditIntent;
			break;
			
		case 1595:
			if(tireEditIntent == null)
				tireEditIntent= new Intent(activity, TireEditAct.class);
			intent= tireEditIntent;
			break;
			
		case 1593:
			if(acEditIntent == null)
				acEditIntent= new Intent(activity, AcEditAct.class);
			intent= acEditIntent;
	 		break;
	 		
		case 1594:
			if(batteryEditIntent == null)
				batteryEditIntent= new Intent(activity, BatteryEditAct.class);
			intent= batteryEditIntent;
	 		break;
	 		
		case 1596:
			if(partEditIntent == null)
				partEditIntent= new Intent(activity, PartEditAct.class);
			intent= partEditIntent;
	 		break;
	 		
		case 28014:
			if(currentEditIntent == null)
				currentEditIntent= new Intent(activity, CurrentEditAct.class);
			intent= currentEditIntent;
	 		break;

		default:
			break;
		}

		if(intent != null){
			intent.putExtra("isNew", createNew);
			intent.putExtra("v_id",	activity.carId);
			// The intent is reused, so a new record must not carry the id of an earlier edit.
			if(!createNew)
				intent.putExtra("_id",	recordId);
			else
				intent.removeExtra("_id");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
		}
	}
	
	/**
	 * Above API 10, tasks run on the shared thread pool so several sections load in parallel;
	 * older versions use plain execute. Any exception while starting the task is only logged.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) // API 11
	private void executeTask(AsyncTask task){
	     if(App.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
	    	// .. execute in parallel
	    	try {
	    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	    	} catch (Exception e) {
	    		Log.e("carLastTransAdt", "executeOnExecutor : "+e.toString());
	    	}
	     else
		   	try {
		   		task.execute(new Void[0]); 
		   	} catch (Exception e) {
		   		Log.e("carLastTransAdt", "normal execute : "+e.toString());
		   	}
	}

	/**
	 * Opens the note editor for a transaction id. It reuses one intent whose extras are
	 * overwritten on each call.
	 */
	final void openNoteEditor(int transId){
		if(noteIntent == null)
			noteIntent= new Intent(activity, NoteEditAct.class);

		noteIntent.putExtra("isTrans", true);
		noteIntent.putExtra("_id",	transId);
		activity.startActivity(noteIntent);
	}
	
	//reloads every section whose view has already been created
	private void reloadSections(){
		if(groupViews != null){
			for(int i=0; i<groupViews.length; i++){
				// Groups that were never shown have no view and are skipped. getChildView loads
				// them when it first builds them.
				if(groupViews[i] != null)
					loadSection(i);
			}
		}
	}
	
	/**
	 * Starts the load task for one group unless one is already running; ids above 7 do nothing.
	 * AsyncTask runs onPreExecute, where the shown tasks set sectionLoading, on the calling thread
	 * before execute returns, so an immediate repeat call is skipped.
	 */
	final void loadSection(int groupId){
		if(sectionLoading[groupId])
			return; //already loading...
	
		switch (groupId){
		case 0:
			executeTask(new CurrentLoadTask(this));
			break;

		case 1:
			executeTask(new EOilLoadTask(this));
			break;

		case 2:
			executeTask(new BrakeLoadTask(this));
			break;

		case 3:
			executeTask(new AcLoadTask(this));
			break;

		case 4:
			executeTask(new GBLoadTask(this));
			break;

		case 5:
			executeTask(new TireLoadTask(this));
			break;

		case 6:
			executeTask(new BatteryLoadTask(this));
			break;

		case 7:
			executeTask(new PartLoadTask(this));
			break;
			
		default:
			break;
		}	
	}
	
	//PRE: refreshing == true (set only by notifyDataSetChanged)
	protected void onLoadStepDone(){
		pendingLoads++;
		
		// On the third step the counter resets and the overdue flags are dropped, so that
		// getGroupView reads them again. The list is then redrawn.
		if(pendingLoads == 3){
			pendingLoads= 0;
			highlighted= null;
			// This calls super because this class's own notifyDataSetChanged would reset every
			// section and start another refresh.
			super.notifyDataSetChanged();
			refreshing= false;
		}
	}
	
	/**
	 * Swaps the loading panel at index 0 with the body at index 1. While loading, the body is
	 * INVISIBLE, so it keeps its space; once done, the panel is GONE. A null array or view leaves
	 * everything unchanged.
	 */
	public void setLoadingVisible(boolean visible, View[] loadViews){
		if(loadViews != null && loadViews[0] != null && loadViews[1] != null){
			loadViews[0].setVisibility(visible ? View.VISIBLE : View.GONE);
			loadViews[1].setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	protected boolean isLoaded(){
		return dataLoaded;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Child 1, the button row, gets its own view type, so the list hands only button rows back as
	 * convertView to createButtonsView.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return (childPosition != 1 ? 0 : 1);
	}
	
	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * Child 0 returns the cached section view and starts its load if needed. Child 1 returns the
	 * button row after a lazy database lookup.
	 */
	@Override
	public View getChildView(int groupId, int childId, boolean isLastChild, View convertView, ViewGroup parent) {
		View view= null;
		// The timeline group has no children by getChildrenCount; an empty View answers any call
		// for it.
		if(groupId >= App.transactionTypeIds.length)
			return new View(activity);

		switch (childId) {
		case 0:
			// convertView is ignored for sections, because each group keeps its own cached view.
			if(groupViews[groupId] == null)
				groupViews[groupId]= createSectionView(groupId);
			
			// loadSection ignores this call while a task for the group is running.
			if(!sectionLoaded[groupId])
				loadSection(groupId);
			
			view= groupViews[groupId]; 
			break;
			
		case 1:
			// This is a lazy database lookup. For group 0 the stored type code is read too, so the
			// current group's buttons use that code instead of App.transactionTypeIds[0].
			if(recordIds[groupId] < 1){
				recordIds[groupId]= App.getInstance().getDbSession().getLastTransactionId(activity.carId, App.transactionTypeIds[groupId]);
				if(recordIds[groupId] > 0){
					sectionHasNotes[groupId]= App.getInstance().getDbSession().hasTransactionNote(recordIds[groupId]);
					if(groupId == 0)
						typeCodes[0]= App.getInstance().getDbSession().getLastTransactionCode(activity.carId);
				}
				else
					sectionHasNotes[groupId]= false;
			}
			
			view= createButtonsView(groupId, convertView, recordIds[groupId], typeCodes[groupId], sectionHasNotes[groupId]);
			break;

		default:
			break;
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return  (groupPosition < App.transactionTypeIds.length ? 2 : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Overdue flags are loaded lazily and cleared by onLoadStepDone. The array needs at least
		// App.transactionTypeIds.length entries.
		if(highlighted == null)
			highlighted= App.getInstance().getDbSession().getCriticalFlags(activity.carId);
		
		ItemViewHolder holder; 
        if (convertView == null) {  
            convertView = App.layoutInflater.inflate(R.layout.header_expandable, listView, false);

            holder = new ItemViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.expH_tvTransName);
            holder.image = (ImageView) convertView.findViewById(R.id.expH_ivTransIcon);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // The extra last group is the timeline header and has no overdue colouring.
        if(groupPosition == App.transactionTypeIds.length){
        	holder.text.setText(R.string.title_timeline);
        	holder.image.setImageResource(R.drawable.history_icon);
        }
        else if(groupPosition < App.transactionTypeIds.length){
        	holder.text.setText(App.getTransactionName(App.transactionTypeIds[groupPosition]));
        	holder.image.setImageResource(App.getTransactionIcon(App.transactionTypeIds[groupPosition]));
        	
			if(highlighted[groupPosition])
        		holder.text.setTextColor(redColor);
        	else
        		holder.text.setTextColor(blackColor);
        }
        
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Starts a refresh instead of redrawing at once. It clears the loaded flags and sets record
	 * ids to -1 so button rows query the database again, then reloads every built section. The
	 * redraw itself comes from onLoadStepDone.
	 */
	@Override
	public void notifyDataSetChanged() {
		refreshing= true;
		
		for (int i=0; i<sectionLoaded.length && i<recordIds.length; i++){
			sectionLoaded[i]= false;
			recordIds[i]= -1;
		}

		// While the activity reports that it is loading, the running flags are cleared so that
		// loadSection starts fresh tasks instead of skipping.
		if(activity.isLoading())
			for (int i=0; i<sectionLoading.length; i++)
				sectionLoading[i]= false;
		
		reloadSections();
	}
	
}
