package de.renrira.wizard.ui;

import de.renrira.wizard.model.WizardStep;

/**
 * The wizard's activity: hands a step to its page by key and takes the options read off the
 * answers (see ReviewFragment).
 */
public interface WizardOptionsListener {
    WizardStep getStep(String key);

    void setOptions(boolean coversYesNo, boolean filesCoverJpg, boolean filesFolderJpg, boolean filesFrontJpg, boolean filesBackJpg, int priority, int coversFrom, boolean allJpgs, boolean sameBehaviour);
}
