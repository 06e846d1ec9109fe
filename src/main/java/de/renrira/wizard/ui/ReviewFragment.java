/*
 * Shows the wizard's review page and turns the answers of the current path into the options the
 * activity stores. From onAttach to onDetach it is registered with the model as a WizardView, so
 * each answer change and each branch change runs update. Update refills the steps field and the
 * list together, and then setOptions reads that same field. The activity must implement both
 * ReviewListener and WizardOptionsListener, because both are cast from it.
 */
package de.renrira.wizard.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.renrira.beat.R;
import de.renrira.wizard.model.WizardModel;
import de.renrira.wizard.model.WizardStep;
import de.renrira.wizard.model.WizardView;

/**
 * The last page: one row "title: answer" per current step; a tap goes back to that step. Each
 * time the list is filled, the answers are also handed to the activity's setOptions, so that
 * Finish (pressed on this page) stores what the list shows.
 */
public class ReviewFragment extends Fragment implements WizardView {
    private WizardModel model;
    private ListView listView;
    /**
     * Holds the steps in the same order as the rows, refreshed on each update and read by the
     * click listener and by setOptions.
     */
    private List<WizardStep> steps;

    public interface ReviewListener {
        WizardModel getModel();

        void goToStep(String key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement ReviewListener.
        // The model is kept so that onDetach can unregister.
        model = ((ReviewListener) activity).getModel();
        model.registerListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        model.unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createTitle(getActivity(), getString(R.string.review)));
        listView = new ListView(getActivity());
        // The row position indexes steps directly; this is valid because update sets the adapter
        // and steps together.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ReviewListener) getActivity()).goToStep(steps.get(position).getKey());
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fills the list now, because listeners are only told of later changes.
        update();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that update skips the list while there is no view; changes made meanwhile
        // show up when onCreateView calls update again.
        listView = null;
    }

    @Override
    public void onStepChanged(WizardStep step) {
        update();
    }

    @Override
    public void onPageTreeChanged() {
        update();
    }

    /**
     * Does nothing while the page has no view (or was removed while a change was told).
     */
    private void update() {
        if (listView == null || getActivity() == null) {
            return;
        }
        steps = model.getCurrentSteps();
        ArrayList<String> rows = new ArrayList<String>();
        for (WizardStep step : steps) {
            // For example, a step "Size" with the answers "S" and "M" gives the row "Size: S, M",
            // and an unanswered step gives "Size: ".
            rows.add(step.getTitle() + ": " + TextUtils.join(", ", step.getAnswers()));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Runs on each refresh, so the activity holds the options of the list as shown.
        setOptions();
    }

    /**
     * Reads the cover options off the current steps, matched by the labels the model was built
     * with. A step that is not on the current path leaves its options at false / 0.
     * COVERSFROM: 0 tags only, 1 JPGs in folder only, 2 both. PRIORITY: 0 tags first, 1 JPGs first.
     */
    private void setOptions() {
        boolean coversYesNo = false;
        boolean filesCoverJpg = false;
        boolean filesFolderJpg = false;
        boolean filesFrontJpg = false;
        boolean filesBackJpg = false;
        int priority = 0;
        int coversFrom = 0;
        boolean allJpgs = false;
        boolean sameBehaviour = false;
        // Steps are matched by comparing their titles with the localized resource strings. If two
        // current steps share a title, the later one overwrites the earlier values.
        for (WizardStep step : steps) {
            String title = step.getTitle();
            List<String> answers = step.getAnswers();
            if (title.equals(getString(R.string.displaycoverart))) {
                coversYesNo = answers.contains(getString(R.string.yesSmall));
            } else if (title.equals(getString(R.string.fromWizard))) {
                // Checked before jpgsinfolder, so an answer that holds both labels gives 2, and
                // one that holds neither leaves 0.
                if (answers.contains(getString(R.string.tagsandjpgs))) {
                    coversFrom = 2;
                } else if (answers.contains(getString(R.string.jpgsinfolder))) {
                    coversFrom = 1;
                }
            } else if (title.equals(getString(R.string.files))) {
                allJpgs = answers.contains(getString(R.string.alljpgs));
            } else if (title.equals(getString(R.string.filenames))) {
                filesCoverJpg = answers.contains(getString(R.string.coverjpg));
                filesFolderJpg = answers.contains(getString(R.string.folderjpg));
                filesFrontJpg = answers.contains(getString(R.string.withfront));
                filesBackJpg = answers.contains(getString(R.string.withback));
            } else if (title.equals(getString(R.string.priority))) {
                // No answer, or any answer without the jpgsinfolderfirst label, gives 0.
                priority = answers.contains(getString(R.string.jpgsinfolderfirst)) ? 1 : 0;
            } else if (title.equals(getString(R.string.smallCoverAndSwipe))) {
                sameBehaviour = answers.contains(getString(R.string.sameBehaviour));
            }
        }
        ((WizardOptionsListener) getActivity()).setOptions(coversYesNo, filesCoverJpg, filesFolderJpg, filesFrontJpg, filesBackJpg, priority, coversFrom, allJpgs, sameBehaviour);
    }

    /**
     * The heading of a wizard page.
     */
    static TextView createTitle(Context context, String text) {
        TextView title = new TextView(context);
        TypedValue v = new TypedValue();
        // Resolves the theme's large text appearance to a style resource id, so the heading
        // follows the theme.
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, v, true);
        title.setTextAppearance(context, v.resourceId);
        // Converts 16dp to pixels; at density 2.0 this is (int) (16 * 2.0) = 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setText(text);
        return title;
    }
}
