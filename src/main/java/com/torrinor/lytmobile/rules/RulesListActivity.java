/*
 * Shows the installation's domotic rules and lets admin users open, add, toggle and delete them.
 * Rules arrive from LoadDeviceItemsAsyncTask on every resume and after a deletion.
 * OnDeviceItemsLoadFinish rebuilds rules_display, a list of maps holding each rule under "rule"
 * and a "0"/"1" selection flag under "itemSelected", and binds a fresh RuleListAdapter to the
 * ListView in portrait or the GridView in landscape. The modify menu starts an action mode in
 * which taps toggle selection flags, and its delete action confirms and removes the selected rules
 * through ApplicationContext.pManagerMobile. Checkbox clicks activate or deactivate a rule on a
 * background thread and revert the box when the request fails.
 */
package com.torrinor.lytmobile.rules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.adapters.RuleListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class RulesListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener, LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener
{

    /**
     * Shares the value 0 with ADD_MENU. The two ids live in different menus, the action-mode menu
     * and the options menu, so they do not clash.
     */
    private static final int ACTION_MODE_DELETE_MENU = 0;

    private static final int ADD_MENU = 0;
    private static final int MODIFY_MENU = 1;
    private ActionMode mActionMode;
    private Context thisActivityCtx;
    private CheckBox checkBox;
    private LYT_RuleObj selectedRule;
    private RuleListAdapter mAdapter;
    private TextView emptyView;
    private int soundTime;
    private int previousActivate;


    private ListView Listview = null;
    private GridView gridView = null;
    /**
     * Backing data for the adapter. InitData rebuilds it in place, so the adapter and the
     * action-mode callback always see the same list object.
     */
    private ArrayList<HashMap<String, Object>> rules_display = new ArrayList<HashMap<String, Object>>();

    private LYT_RuleObj rule;
    private LYT_RuleObj ruleToDelete;


    /**
     * Action mode for multi-selection: while it is active, onItemClick toggles flags instead of
     * opening the editor.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {

        // Number of selected rows found by the last delete press. It is reset to 0 after counting
        // and is already 0 when nothing was selected, so each press counts from zero.
        private int cont = 0;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            menu.add(0, ACTION_MODE_DELETE_MENU, ACTION_MODE_DELETE_MENU, R.string.delete)
                    .setIcon(R.drawable.lyt_menu_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed, so the single delete
            // item created above stays as is.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case ACTION_MODE_DELETE_MENU:
                {
                    String msg;
                    final ArrayList<LYT_RuleObj> ToDel = new ArrayList<LYT_RuleObj>();

                    msg = getString(R.string.rules_to_delete) + " " ;
                    // Joins the names of selected rows with ", ", appending a period instead only
                    // when the selected row is the last row of the list. The chosen rules are also
                    // collected in ToDel for the confirmation handler.
                    for (int i = 0; i < rules_display.size(); i++)
                    {
                        if (rules_display.get(i).get("itemSelected").equals("1"))
                        {
                            cont++;
                            ruleToDelete = (LYT_RuleObj) rules_display.get(i).get("rule");
                            if (i != rules_display.size() - 1)
                                msg = msg + ruleToDelete.getName() + ", ";
                            else
                                msg = msg + ruleToDelete.getName() + ".";
                            ToDel.add(ruleToDelete);
                        }
                    }

                    if (cont == 0)
                    {
                        msg = getString(R.string.no_selected_rules);
                        // Replaces the last character of the string resource with a period.
                        msg = msg.substring(0, msg.length() - 1) + ".";
                        new AlertDialog.Builder(thisActivityCtx)
                                .setMessage(msg)
                                .setPositiveButton(R.string.yes, null).show();
                        return true;
                    }

                    else
                        cont = 0;


                    // Drops the final character and appends " ." For rows A, B and C with A and C
                    // selected, the message "prefix A, C." becomes "prefix A, C .", where prefix
                    // is the rules_to_delete text.
                    msg = msg.substring(0, msg.length() - 1) + " .";
                    new AlertDialog.Builder(thisActivityCtx)
                            .setMessage(msg)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Deletes run one after another on the thread that handles the
                                    // dialog click, and then a fresh load rebuilds the list. The
                                    // toast appears as soon as the load is started, not when it
                                    // finishes.
                                    if (ToDel.size() != 0) {
                                        for (int i = 0; i < ToDel.size(); i++) {
                                            ApplicationContext.pManagerMobile.deleteEntity(ToDel.get(i));

                                        }

                                        LoadDeviceItemsAsyncTask loadItems = new LoadDeviceItemsAsyncTask(RulesListActivity.this, RulesListActivity.this, "");
                                        loadItems.start(ConstantValueLYT.LYT_ENTITY_TYPE.RULE, true);

                                        Toast.makeText(thisActivityCtx, getString(R.string.ok), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }


                    ).show();

                    return true;
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing mActionMode makes row taps open the editor again; all selection flags go
            // back to "0" and the adapter leaves edit mode.
            mActionMode = null;
            for (int i = 0; i < rules_display.size(); i++)
            {
                rules_display.get(i).put("itemSelected", "0");
            }
            mAdapter.setEditMode(false);
            mAdapter.notifyDataSetChanged();

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // A null installation name becomes an empty title.
        String name = ApplicationContext.CurrentImpiantiObj.getImpiantiName();

        if(name==null)
            name="";
        setTitle(name);
        setSubtitle(R.string.domotic_rules);

        initView();

        soundTime = 2000;
    }


    public void initView()
    {

        // The layout must provide android.R.id.list in every orientation, since its click listener
        // is set before the orientation check, and it must provide R.id.gridView in landscape.
        setContentView(R.layout.lyt_list);
        thisActivityCtx = RulesListActivity.this;
        Listview = (ListView) findViewById(android.R.id.list);
        Listview.setOnItemClickListener(RulesListActivity.this);

        int actionBarSize = ApplicationContext.obtainActionBarHeight();

        emptyView = (TextView) findViewById(android.R.id.empty);

        checkBox = (CheckBox) findViewById(R.id.chkBox);

        // Content is offset by the action bar height. Only portrait and landscape are handled; for
        // any other orientation value, neither view is padded here or given an adapter later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Listview = (ListView) findViewById(android.R.id.list);
            Listview.setOnItemClickListener(RulesListActivity.this);
            Listview.setPadding(0, actionBarSize, 0, 0);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            gridView = (GridView) findViewById(R.id.gridView);
            gridView.setOnItemClickListener(this);
            gridView.setPadding(0, actionBarSize, 0, 0);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume makes edits and additions made in RulesOptionV2 appear when
        // the user returns.
        LoadDeviceItemsAsyncTask loadItemstask = new LoadDeviceItemsAsyncTask(this, this, "");
        loadItemstask.start(ConstantValueLYT.LYT_ENTITY_TYPE.RULE, true);
    }

    /**
     * Only admin users get a reaction to taps; for standard accounts nothing happens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
    {

        //Admin ? Standard account
        if (ApplicationContext.Currently_logged_in_user.isAdmin())
        {
            if (mActionMode == null)
            {
                // The editor receives the rule as its toString() text, together with the current
                // rule count and create=false.
                selectedRule = (LYT_RuleObj) rules_display.get(position).get("rule");

                Intent intent = new Intent();
                intent.setClass(thisActivityCtx, RulesOptionV2.class);

                intent.putExtra("name", selectedRule.getName());
                intent.putExtra("rules_number", rules_display.size());
                intent.putExtra("rule", selectedRule.toString());
                intent.putExtra("create", false);

                startActivity(intent);
            }

            else
            {

                if (rules_display.get(position).get("itemSelected").equals("1"))
                {
                    rules_display.get(position).put("itemSelected", "0");
                }
                else
                {
                    rules_display.get(position).put("itemSelected", "1");
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Standard accounts get no menu items, so they cannot add rules or enter selection mode.
        if (ApplicationContext.Currently_logged_in_user.isAdmin())
        {
            menu.add(0, MODIFY_MENU, 0, R.string.modify).setIcon(R.drawable.ic_modify).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, ADD_MENU, 0, R.string.add).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case ADD_MENU:
            {
                Intent intent = new Intent(this, RulesOptionV2.class);

                intent.putExtra("create", true);
                intent.putExtra("rule_name", searchNewRuleName());
                startActivity(intent);
                // After break the method returns true, marking the add item as handled.
                break;

            }
            case MODIFY_MENU:
                // With an empty list, no action mode starts. rules_display is non-empty only after
                // a load has finished and created mAdapter, so this check also keeps setEditMode
                // from running before any adapter exists.
                if(rules_display.size() >0)
                {
                    mActionMode = startActionMode(mActionModeCallback);
                    mActionMode.setTitle(R.string.modify);


                    mAdapter.setEditMode(true);
                    mAdapter.notifyDataSetChanged();
                }
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Tries the localized rule label followed by 1 to 99 and returns the first candidate that does
     * not equal any rule's description. Example: descriptions "Rule 1" and "Rule 2" give "Rule 3",
     * and an empty list gives "Rule 1". If all 99 are taken, the last candidate, number 99, is
     * returned.
     */
    public String searchNewRuleName()
    {

        boolean check;
        String ruleName = "";

        for (int i = 1; i < 100; i++)
        {

            check = false;
            ruleName = getString(R.string.rule) + " " + i;

            for (int j = 0; j < rules_display.size(); j++)
            {
                if (((LYT_RuleObj) rules_display.get(j).get("rule")).getDescription().equals(ruleName))
                    check = true;

            }

            if (check == false)
                return ruleName;

        }

        return ruleName;
    }

    @Override
    public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo)
    {

        InitData(deviceItemsList);


    }

    /**
     * A cancelled load leaves the current list and adapter untouched.
     */
    @Override
    public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo)
    {

    }

    private void InitData(ArrayList<LYT_EntitySuperObj> deviceItemsList)
    {

        // Each item is cast to LYT_RuleObj, so the load must return rule entities only. Every
        // reload resets all selection flags to "0" and creates a new adapter.
        rules_display.clear();

        for (int i = 0; i < deviceItemsList.size(); i++)
        {
            rule = (LYT_RuleObj) deviceItemsList.get(i);
            HashMap<String, Object> m = new HashMap<String, Object>();
            m.put("rule", rule);
            m.put("itemSelected", "0");
            rules_display.add(m);
        }


        mAdapter = new RuleListAdapter(thisActivityCtx, rules_display, mOnCheckBoxClickListener);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Listview.setAdapter(mAdapter);
            // An empty result hides the list and shows the empty-state text instead.
            if (deviceItemsList.size() == 0)
            {
                Listview.setVisibility(ListView.GONE);
                emptyView.setVisibility(TextView.VISIBLE);
            }
            else
            {
                Listview.setVisibility(ListView.VISIBLE);
                emptyView.setVisibility(TextView.GONE);
            }
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

            gridView.setAdapter(mAdapter);
            if (deviceItemsList.size() == 0)
            {
                gridView.setVisibility(GridView.GONE);
                emptyView.setVisibility(TextView.VISIBLE);
            }
            else
            {
                gridView.setVisibility(GridView.VISIBLE);
                emptyView.setVisibility(TextView.GONE);
            }
        }
    }

    /**
     * Lets repeated failures reuse one error toast instead of stacking new ones. A new toast is
     * made only when none exists or the previous one is no longer visible.
     */
    private Toast ruleerrortoast = null;

    private RuleListAdapter.OnCheckBoxClickListener mOnCheckBoxClickListener = new RuleListAdapter.OnCheckBoxClickListener()
    {

        @Override
        public void onCheckBoxClick(int pos, CheckBox cb)
        {
            final int position = pos;
            // The checked state is read on the UI thread at click time. The background thread then
            // sends activation when the box is checked and deactivation when it is unchecked.
            final boolean isChecked = cb.isChecked();
            final CheckBox fcb = cb;

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean action_ok;
                    // Also overwrites the shared selectedRule field with the clicked rule.
                    selectedRule = (LYT_RuleObj) rules_display.get(position).get("rule");

                    if (isChecked)
                        action_ok = ApplicationContext.pManagerMobile.setState(LytCommandSetState.ESetStateCategory.CATEGORY_RULES, LytCommandSetState.ESetState.ACTIVATION, selectedRule.getID());
                    else
                        action_ok = ApplicationContext.pManagerMobile.setState(LytCommandSetState.ESetStateCategory.CATEGORY_RULES, LytCommandSetState.ESetState.DEACTIVATION, selectedRule.getID());
                    if (!action_ok)
                    {
                        // Failure handling touches views, so it is posted back to the UI thread.
                        RulesListActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // revert the checkbox when the state change failed
                                    fcb.setChecked(!fcb.isChecked());
                                    if ((ruleerrortoast == null) || (ruleerrortoast.getView().getWindowVisibility() != View.VISIBLE))
                                    {
                                        ruleerrortoast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
                                        ruleerrortoast.show();

                                    }
                                }
                                catch (Exception localException)
                                {
                                    // Any exception while reverting the box or showing the toast
                                    // is caught and dropped.
                                    localException.toString();
                                }

                            }
                        });
                    }
                }
            }).start();
        }
    };


}
