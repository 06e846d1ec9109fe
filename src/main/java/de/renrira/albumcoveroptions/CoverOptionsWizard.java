/*
 * Activity that walks the user through the cover-art wizard, one pager page per current step plus
 * a final review page. The model calls back through onPageTreeChanged, which re-reads the step
 * list, and onStepChanged, which recomputes how far the user may page. The reachable pages end at
 * the first required step that is still incomplete. Chosen values reach the activity through
 * setOptions and sit in fields until Finish on the review page writes them to the default
 * SharedPreferences and closes. Step data is saved per step key and restored into the model by
 * key. In onCreate the adapter and strip are created before onPageTreeChanged, which uses both.
 */
package de.renrira.albumcoveroptions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.wizard.model.WizardModel;
import de.renrira.wizard.model.WizardStep;
import de.renrira.wizard.model.WizardView;
import de.renrira.wizard.ui.ReviewFragment;
import de.renrira.wizard.ui.StepPagerStrip;
import de.renrira.wizard.ui.WizardOptionsListener;

import java.util.List;

/**
 * Acts as the wizard's view, as the review page's listener and as the receiver of the final
 * options.
 */
public class CoverOptionsWizard extends FragmentActivity implements WizardView, ReviewFragment.ReviewListener, WizardOptionsListener {

    private ViewPager viewPager;

    private StepPagerStrip stepStrip;
    private Button nextButton;
    private Button prevButton;
    /**
     * The model is built during field initialisation, before onCreate, with the activity as its
     * context.
     */
    private WizardModel model = new CoverOptionsModel(this);
    private List<WizardStep> steps;
    private WizardPagerAdapter pagerAdapter;
    /**
     * True after goToStep jumps from the review page to a step, so Next returns to the end instead
     * of advancing one page.
     */
    private boolean inReview;
    /**
     * Set just before a programmatic jump so the page listener does not clear inReview for that
     * one page change.
     */
    private boolean navigating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covers);

        // Each saved bundle is keyed by step key and handed back to the matching step in the
        // model's tree.
        if (savedInstanceState != null) {
            final Bundle savedModel = savedInstanceState.getBundle("model");
            for (String key : savedModel.keySet()) {
                model.stepTree.findByKey(key).restoreData(savedModel.getBundle(key));
            }
        }

        model.registerListener(this);

        pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        stepStrip = (StepPagerStrip) findViewById(R.id.strip);
        stepStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Clamps a strip tap to the last reachable page; for example, tapping page 5 while
                // only 3 pages are reachable selects page 2.
                position = Math.min(pagerAdapter.getCount() - 1, position);
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            }
        });

        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stepStrip.setCurrentPage(position);

                // A programmatic jump consumes the flag and keeps review mode; a user swipe leaves
                // review mode and refreshes the buttons.
                if (navigating) {
                    navigating = false;
                } else {
                    inReview = false;

                    updateButtons();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page index steps.size() is the review page, one past the last step, so Next here
                // means Finish.
                if (viewPager.getCurrentItem() == steps.size()) {
                    // Each value goes through its own edit and commit, and the Finish branch then
                    // closes the activity.
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("coversyesno", coversYesNo).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("FILESCOVERJPG", filesCoverJpg).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("FILESBACKJPG", filesBackJpg).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("FILESFRONTJPG", filesFrontJpg).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("FILESFOLDERJPG", filesFolderJpg).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putInt("COVERSFROM", coversFrom).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putInt("PRIORITY", priority).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("ALLJPGS", allJpgs).commit();
                    PreferenceManager.getDefaultSharedPreferences(CoverOptionsWizard.this).edit().putBoolean("SAME", sameBehaviour).commit();
                    finish();
                } else {
                    // In review mode Next jumps to the last reachable page, which is the review
                    // page once every required step is complete.
                    if (inReview) {
                        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous is hidden on page 0 by updateButtons, so this normally moves to an
                // existing page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        // Fills steps and the page count first, because updateButtons reads steps.size().
        onPageTreeChanged();
        updateButtons();
    }

    /**
     * Styles the Next button as Finish on the review page, otherwise as Next or Review, and shows
     * Previous only after the first page.
     */
    private void updateButtons() {
        int position = viewPager.getCurrentItem();
        Typeface typeface = MainActivity.getInstance() == null ? null : MainActivity.getInstance().typeface;
        if (position == steps.size()) {
            nextButton.setText(R.string.finish);
            nextButton.setBackgroundResource(R.drawable.finish_background);
            nextButton.setTextAppearance(this, R.style.TextAppearanceFinish);
            nextButton.setTypeface(typeface);
        } else {
            nextButton.setText(inReview ? R.string.review : R.string.next);
            nextButton.setBackgroundResource(R.drawable.selectable_item_background);
            TypedValue v = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
            nextButton.setTextAppearance(this, v.resourceId);
            // Next is disabled on the first incomplete required step, since the pages after it are
            // not reachable yet.
            nextButton.setEnabled(position != pagerAdapter.firstIncomplete);
            nextButton.setTypeface(typeface);
        }

        prevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        prevButton.setTypeface(typeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle savedModel = new Bundle();
        // Saves only the steps on the currently chosen path, each under its own key.
        for (WizardStep step : model.getCurrentSteps()) {
            savedModel.putBundle(step.getKey(), step.getData());
        }
        outState.putBundle("model", savedModel);
    }

    @Override
    public final WizardModel getModel() {
        return model;
    }

    @Override
    public final void goToStep(String key) {
        // Scans from the end, so if several current steps share a key the last one is chosen; an
        // unknown key changes nothing.
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i).getKey().equals(key)) {
                navigating = true;
                inReview = true;
                viewPager.setCurrentItem(i);
                updateButtons();
                break;
            }
        }
    }

    @Override
    public final void onStepChanged(WizardStep step) {
        // Only required steps can move the reachable limit, and the pager is refreshed only when
        // that limit actually changed.
        if (step.isRequired() && updateFirstIncomplete()) {
            pagerAdapter.notifyDataSetChanged();
            updateButtons();
        }
    }

    @Override
    public final WizardStep getStep(final String key) {
        return model.stepTree.findByKey(key);
    }

    /**
     * Pages are created on demand from the current step list, with the review fragment after the
     * last step.
     */
    public final class WizardPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Index of the first required step not yet completed, or steps.size() + 1 when none is
         * left.
         */
        int firstIncomplete;
        private Fragment primaryFragment;

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= steps.size()) {
                return new ReviewFragment();
            }
            return steps.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // The visible fragment is kept while all others are rebuilt, so a branch change does
            // not recreate the page the user is on.
            if (object == primaryFragment) {
                // Keep the current fragment; the others are recreated on notifyDataSetChanged().
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryFragment = (Fragment) object;
        }

        @Override
        public int getCount() {
            if (steps == null) {
                return 0;
            }
            // For example, with 4 steps and step 2 incomplete the count is 3, so pages 0 to 2 are
            // shown. When all are complete, firstIncomplete is 5 and min(6, 5) gives the 4 steps
            // plus review.
            return Math.min(firstIncomplete + 1, steps.size() + 1);
        }
    }

    /**
     * Finds the first required incomplete step and returns true only if this changes the adapter's
     * limit.
     */
    private boolean updateFirstIncomplete() {
        int firstIncomplete = steps.size() + 1;
        for (int i = 0; i < steps.size(); i++) {
            WizardStep step = steps.get(i);
            if (step.isRequired() && !step.isCompleted()) {
                firstIncomplete = i;
                break;
            }
        }
        if (pagerAdapter.firstIncomplete != firstIncomplete) {
            pagerAdapter.firstIncomplete = firstIncomplete < 0 ? Integer.MAX_VALUE : firstIncomplete;
            return true;
        }
        return false;
    }

    @Override
    public final void onPageTreeChanged() {
        // Re-reads the path after a branch choice changed it; the strip gets one extra page for
        // review.
        steps = model.getCurrentSteps();
        updateFirstIncomplete();
        stepStrip.setPageCount(steps.size()+1);
        pagerAdapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Written as is on Finish, so they remain false or 0 unless setOptions ran before.
     */
    boolean allJpgs = false;
    boolean coversYesNo = false;
    boolean filesCoverJpg = false;
    boolean filesFolderJpg = false;
    boolean filesFrontJpg = false;
    boolean filesBackJpg = false;
    boolean sameBehaviour = false;
    int priority = 0;
    int coversFrom = 0;

    /**
     * Only stores the values; nothing is persisted until Finish is pressed on the review page.
     */
    @Override
    public final void setOptions(boolean coversYesNo, boolean filesCoverJpg, boolean filesFolderJpg, boolean filesFrontJpg, boolean filesBackJpg, int priority, int coversFrom, boolean allJpgs, boolean sameBehaviour) {
        this.coversYesNo = coversYesNo;
        this.filesCoverJpg = filesCoverJpg;
        this.filesFolderJpg = filesFolderJpg;
        this.filesFrontJpg = filesFrontJpg;
        this.filesBackJpg = filesBackJpg;
        this.priority = priority;
        this.coversFrom = coversFrom;
        this.allJpgs = allJpgs;
        this.sameBehaviour = sameBehaviour;
    }
}
