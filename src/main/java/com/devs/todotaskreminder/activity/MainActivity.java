/*
 * Hosts the app's three screens (reminder list, add/edit form and settings) in one container,
 * driven by a bottom navigation bar. A tab selection goes through onNavigationItemSelected, which
 * swaps in a new fragment under a tag via showFragment, and onBackPressed reads that tag to route
 * Back. Launch extras choose the starting tab in onCreate and onNewIntent. MyApplication.isAppOpen
 * is set while this activity exists and is read by DetailActivityDialog.
 */
package com.devs.todotaskreminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.devs.todotaskreminder.MyApplication;
import com.devs.todotaskreminder.R;
import com.devs.todotaskreminder.fragments.FragAdd;
import com.devs.todotaskreminder.fragments.FragReminders;
import com.devs.todotaskreminder.fragments.FragSettings;
import com.devs.todotaskreminder.utils.AppSession;
import com.devs.todotaskreminder.utils.Utilities;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener{

   public BottomNavigationView bottomNavigationView;
    /**
     * Receives Back while the add/edit fragment is showing; it has to be set before then, because
     * onBackPressed calls it with no null check.
     */
    private OnBackPressedListener mOnBackPressedListener;

    public interface OnBackPressedListener{
        void doBack();
    }
    public void setOnBackPressedListener( OnBackPressedListener onBackPressedListener ) {
        mOnBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tells DetailActivityDialog that the app is running, so it returns results instead of
        // starting this activity; cleared in onDestroy.
        MyApplication.isAppOpen = true;

        bottomNavigationView= findViewById(R.id.navigation_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        if(getIntent()!=null && getIntent().getExtras()!=null){
            Bundle bundle = getIntent().getExtras();
            if(bundle.getString("from","").equals("notification")){
                Bundle args = new Bundle();
                args.putString("from","edit");
                args.putString("reminder_json",getIntent().getExtras().getString("reminder_json"));
                FragAdd fragAdd=new FragAdd();
                fragAdd.setArguments(args);
                // Selecting tab 1 runs onNavigationItemSelected, which shows a plain add form; the
                // showFragment call after it replaces that form with the edit one, so the order of
                // these two calls matters.
                selectTabAt(1);
                showFragment(fragAdd,"FragAdd");
            }
            else if(bundle.getString("from","").equals("notification_add")){
                // notification_add only selects the add tab, which shows FragAdd with from=add.
                selectTabAt(1);
            }
            else{
                // Any other extras, whatever they hold, open Settings.
                selectTabAt(2);
            }
        }else{
            // Without extras the list is shown directly, and no tab is selected from code.
            FragReminders fragReminders=new FragReminders();
            showFragment(fragReminders,"FragReminders");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same routing as onCreate, for an activity that is already running; getIntent is not
        // replaced here, so later reads of it still return the launching intent.
        if(intent!=null && intent.getExtras()!=null){
            Bundle bundle = intent.getExtras();
            if(bundle.getString("from","").equals("notification")){
                Bundle args = new Bundle();
                args.putString("from","edit");
                args.putString("reminder_json",bundle.getString("reminder_json"));
                FragAdd fragAdd=new FragAdd();
                fragAdd.setArguments(args);
                selectTabAt(1);
                showFragment(fragAdd,"FragAdd");
            }
            else if(bundle.getString("from","").equals("notification_add")){
              selectTabAt(1);
            }
            else
                selectTabAt(2);

            }
        else{
            // Selecting tab 0 already shows a list through the listener; the list is then replaced
            // once more by the fragment below.
            selectTabAt(0);

            FragReminders fragReminders=new FragReminders();
            showFragment(fragReminders,"FragReminders");
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each selection creates a new fragment, so form or list state is not kept across tab
        // switches.
        switch (item.getItemId()){
            case R.id.navigation_add:
                Bundle bundle= new Bundle();
                bundle.putString("from","add");
                FragAdd fragAdd=new FragAdd();
                fragAdd.setArguments(bundle);
                showFragment(fragAdd,"FragAdd");
                return true;
            case R.id.navigation_reminders:
                showFragment(new FragReminders(), "FragReminders");
                return true;
            case R.id.navigation_settings:
                showFragment(new FragSettings(), "FragSettings");
                return true;
        }

        // Returning false leaves an unknown item unselected.
        return false;
    }

    /**
     * Maps 0 to the list, 1 to add and 2 to settings; other values do nothing. Because selecting
     * an item runs onNavigationItemSelected, this also swaps the fragment.
     */
    public void selectTabAt(int pos){
        switch (pos){
            case 0:
                bottomNavigationView.setSelectedItemId(R.id.navigation_reminders);
                break;
            case 1:
                bottomNavigationView.setSelectedItemId(R.id.navigation_add);
                break;
            case 2:
                bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
                break;
        }
    }

    private void showFragment(Fragment fragment, String tag){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        // commitAllowingStateLoss does not throw when it runs after state has been saved, as can
        // happen in onNewIntent; such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back is routed by the tag that showFragment gave the fragment now in the container.
        String currentFragmentTag = getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag();
        if(currentFragmentTag!=null && currentFragmentTag.equals("FragAdd")){
            // The add/edit form handles Back itself through the registered listener.
            mOnBackPressedListener.doBack();
        }
        else  if(currentFragmentTag!=null && currentFragmentTag.equals("FragSettings")){
            // Back from Settings returns to the list tab instead of leaving the app.
            selectTabAt(0);
         }
        else  if(AppSession.getInstance(this).isConfirmExit()){
            Utilities.getInstance(this).dialogConfirmExit("Wait","Do you really want to exit from the app?", this);
        }
        else
            super.onBackPressed();
    }


    /**
     * Because super is not called, neither fragments nor view state are restored after recreation,
     * and onCreate rebuilds the screen from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that notification taps after this activity is gone make DetailActivityDialog
        // start MainActivity instead of returning a result.
        MyApplication.isAppOpen = false;
    }
}
