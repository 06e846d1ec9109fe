package de.renrira.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import de.renrira.wizard.ui.StepFragment;

/**
 * One page of a wizard: a title and a list of choices. The chosen ones are kept in the data
 * Bundle under "answers", so that saving and restoring the Bundle keeps them.
 */
public abstract class WizardStep {
    private static final String ANSWERS = "answers";
    protected final WizardModel model;
    protected final ArrayList<String> choices = new ArrayList<String>();
    private final String title;
    private final String key;
    private boolean required;
    private Bundle data = new Bundle();

    public WizardStep(WizardModel model, String title) {
        this.model = model;
        this.title = title;
        this.key = model.newKey(title);
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getData() {
        return data;
    }

    public void restoreData(Bundle data) {
        this.data = data;
    }

    public boolean isRequired() {
        return required;
    }

    public WizardStep markRequired() {
        required = true;
        return this;
    }

    public boolean isCompleted() {
        return !getAnswers().isEmpty();
    }

    public boolean isMultipleChoice() {
        return false;
    }

    public List<String> getChoices() {
        return choices;
    }

    /**
     * The chosen choices in the order of the choices; empty when none is chosen.
     */
    public ArrayList<String> getAnswers() {
        ArrayList<String> answers = data.getStringArrayList(ANSWERS);
        return answers != null ? answers : new ArrayList<String>();
    }

    /**
     * Called by the step's page; tells the model's listeners.
     */
    public void setAnswers(ArrayList<String> answers) {
        putAnswer(answers);
        model.notifyStepChanged(this);
    }

    /**
     * Sets the answer while the tree is built, without telling anyone.
     */
    protected void putAnswer(ArrayList<String> answers) {
        data.putStringArrayList(ANSWERS, answers);
    }

    public Fragment createFragment() {
        return StepFragment.create(key);
    }

    WizardStep findByKey(String key) {
        return this.key.equals(key) ? this : null;
    }

    void addCurrentSteps(List<WizardStep> steps) {
        steps.add(this);
    }
}
