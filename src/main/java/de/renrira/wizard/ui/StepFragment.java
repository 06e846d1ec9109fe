/*
 * Builds the page for one step from a key stored in the fragment's arguments, so a fragment the
 * system recreates can still find its step. onCreateView fetches the step through the activity's
 * WizardOptionsListener and lists its choices. It checks the stored answers and, on each tap,
 * writes the new selection back with setAnswers, which reaches the model's listeners.
 */
package de.renrira.wizard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.renrira.wizard.model.WizardStep;

/**
 * The page of one step: its title over a list of its choices, single or multiple choice. A tap
 * stores the checked choices in the step. The step is looked up by key through the activity,
 * after the activity has restored the step data.
 */
public class StepFragment extends Fragment {
    private static final String KEY = "key";

    /**
     * The key goes into the arguments Bundle rather than a field, because arguments survive the
     * fragment being recreated.
     */
    public static StepFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(KEY, key);
        StepFragment fragment = new StepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must implement WizardOptionsListener and know a step under this key.
        final WizardStep step = ((WizardOptionsListener) getActivity()).getStep(getArguments().getString(KEY));
        final List<String> choices = step.getChoices();

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ReviewFragment.createTitle(getActivity(), step.getTitle()));

        final ListView listView = new ListView(getActivity());
        // The choice mode must be set, or getCheckedItemPositions in the click listener reports
        // nothing.
        listView.setChoiceMode(step.isMultipleChoice() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), step.isMultipleChoice() ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, choices));
        ArrayList<String> answers = step.getAnswers();
        // Restores the checks from the answers; an answer that is not among the choices checks no
        // row.
        for (int i = 0; i < choices.size(); i++) {
            listView.setItemChecked(i, answers.contains(choices.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> checked = new ArrayList<String>();
                // The ListView has already toggled the tapped row before calling this listener, so
                // the array holds the new selection.
                SparseBooleanArray positions = listView.getCheckedItemPositions();
                for (int i = 0; i < choices.size(); i++) {
                    if (positions.get(i)) {
                        // Collected in choice order: tapping C and then A of [A, B, C] stores [A,
                        // C].
                        checked.add(choices.get(i));
                    }
                }
                // Tapping the choice already chosen changes nothing, so nothing is told.
                if (!checked.equals(step.getAnswers())) {
                    step.setAnswers(checked);
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
