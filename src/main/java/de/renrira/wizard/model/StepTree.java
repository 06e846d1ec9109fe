package de.renrira.wizard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a wizard: the roots in order, each ChoiceStep holding the steps of its branches.
 */
public class StepTree {
    private final WizardStep[] roots;

    public StepTree(WizardStep... roots) {
        this.roots = roots;
    }

    /**
     * Searches every branch, chosen or not; null if no step has the key.
     */
    public WizardStep findByKey(String key) {
        for (WizardStep root : roots) {
            WizardStep found = root.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The roots plus, below each ChoiceStep, the steps of its chosen branch.
     */
    List<WizardStep> getCurrentSteps() {
        ArrayList<WizardStep> steps = new ArrayList<WizardStep>();
        for (WizardStep root : roots) {
            root.addCurrentSteps(steps);
        }
        return steps;
    }
}
