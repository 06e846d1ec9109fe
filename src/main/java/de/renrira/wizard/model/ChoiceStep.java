/*
 * Holds a single choice whose answer decides which further steps join the current path. StepTree
 * and WizardModel walk it recursively through findByKey and addCurrentSteps.
 */
package de.renrira.wizard.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A single choice whose answer picks a branch: the steps given with that choice follow it.
 */
public class ChoiceStep extends WizardStep {
    /**
     * Maps each choice label to the steps that follow it. Adding the same label again replaces its
     * branch, while choices then holds the label twice.
     */
    private final HashMap<String, List<WizardStep>> branches = new HashMap<String, List<WizardStep>>();

    public ChoiceStep(WizardModel model, String title) {
        super(model, title);
    }

    public ChoiceStep addBranch(String choice, WizardStep... next) {
        choices.add(choice);
        branches.put(choice, Arrays.asList(next));
        return this;
    }

    public ChoiceStep setValue(String value) {
        putAnswer(new ArrayList<String>(Arrays.asList(value)));
        return this;
    }

    @Override
    WizardStep findByKey(String key) {
        if (getKey().equals(key)) {
            return this;
        }
        // Searches depth first through every branch, chosen or not, and returns the first match in
        // the map's iteration order.
        for (List<WizardStep> branch : branches.values()) {
            for (WizardStep step : branch) {
                WizardStep found = step.findByKey(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    void addCurrentSteps(List<WizardStep> steps) {
        steps.add(this);
        // An answer with no branch, such as a preset value never passed to addBranch, adds no
        // steps. With the answer "Yes", only the steps of the "Yes" branch follow this step.
        for (String answer : getAnswers()) {
            if (branches.containsKey(answer)) {
                for (WizardStep step : branches.get(answer)) {
                    step.addCurrentSteps(steps);
                }
            }
        }
    }
}
