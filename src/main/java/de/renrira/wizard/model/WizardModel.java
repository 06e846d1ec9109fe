package de.renrira.wizard.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A wizard's steps and its listeners. Subclasses build the tree in buildStepTree, which runs
 * from this constructor.
 */
public abstract class WizardModel {
    private final HashSet<String> keys = new HashSet<String>();
    private final ArrayList<WizardView> listeners = new ArrayList<WizardView>();
    public final StepTree stepTree;

    public WizardModel(Context context) {
        stepTree = buildStepTree();
    }

    protected abstract StepTree buildStepTree();

    public List<WizardStep> getCurrentSteps() {
        return stepTree.getCurrentSteps();
    }

    public void registerListener(WizardView listener) {
        listeners.add(listener);
    }

    public void unregisterListener(WizardView listener) {
        listeners.remove(listener);
    }

    /**
     * The key is the title; a title used before gets " 2", " 3" and so on, so that steps with the
     * same title (and the same place in the tree after a restart) keep apart.
     */
    String newKey(String title) {
        String key = title;
        int n = 1;
        while (!keys.add(key)) {
            n++;
            key = title + " " + n;
        }
        return key;
    }

    /**
     * Runs over a copy because a listener may unregister another one (the pager removes the
     * review page) while this runs. A ChoiceStep's answer can change the current steps.
     */
    void notifyStepChanged(WizardStep step) {
        for (WizardView listener : new ArrayList<WizardView>(listeners)) {
            if (step instanceof ChoiceStep) {
                listener.onPageTreeChanged();
            }
            listener.onStepChanged(step);
        }
    }
}
