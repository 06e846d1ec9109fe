package de.renrira.wizard.model;

import java.util.Arrays;

/**
 * A multiple choice among file names; none is chosen at first.
 */
public class FilenameStep extends WizardStep {
    public FilenameStep(WizardModel model, String title) {
        super(model, title);
    }

    public FilenameStep setChoices(String... choices) {
        this.choices.addAll(Arrays.asList(choices));
        return this;
    }

    @Override
    public boolean isMultipleChoice() {
        return true;
    }
}
