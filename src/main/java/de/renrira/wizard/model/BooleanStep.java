/*
 * Builds a single-choice step from its labels and a preset answer; each setter returns the step so
 * that calls can chain.
 */
package de.renrira.wizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A single choice between two labels that leads nowhere else.
 */
public class BooleanStep extends WizardStep {
    public BooleanStep(WizardModel model, String title) {
        super(model, title);
    }

    public BooleanStep setChoices(String... choices) {
        this.choices.addAll(Arrays.asList(choices));
        return this;
    }

    public BooleanStep setDefaultValue(String value) {
        // Stored through putAnswer, so no listener is told.
        putAnswer(new ArrayList<String>(Arrays.asList(value)));
        return this;
    }
}
