package de.renrira.wizard.model;

/**
 * Listener of a WizardModel: told when a step's answer changed and when the list of current
 * steps may have changed (a ChoiceStep got a new answer).
 */
public interface WizardView {
    void onStepChanged(WizardStep step);

    void onPageTreeChanged();
}
