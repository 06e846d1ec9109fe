/*
 * Builds the cover-art wizard as a tree of steps. In the tree, each ChoiceStep's addBranch(label,
 * steps...) lists the steps that follow when that label is picked, setValue preselects a label,
 * and markRequired flags a step that must be answered. All labels are read from string resources
 * through the running MainActivity instance. The same filename and priority step objects hang
 * under several branches, so each path that reaches them shows the same instance.
 */
package de.renrira.albumcoveroptions;

import android.content.Context;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.wizard.model.ChoiceStep;
import de.renrira.wizard.model.FilenameStep;
import de.renrira.wizard.model.StepTree;
import de.renrira.wizard.model.WizardModel;
import de.renrira.wizard.model.WizardStep;
import de.renrira.wizard.model.BooleanStep;

/**
 * Wizard model whose only job is to supply the step tree; everything else is inherited from
 * WizardModel.
 */
public final class CoverOptionsModel extends WizardModel {
    public CoverOptionsModel(Context context) {
        super(context);
    }

    /**
     * Looks up a string resource through MainActivity's static instance. When no instance exists
     * it returns the literal "nope", so every label would then be that same text.
     */
    private static String getResString(int id) {
        return MainActivity.getInstance()!=null?MainActivity.getInstance().getResources().getString(id):"nope";
    }

    /**
     * The filename step above is a required multiple choice among four names, and it is reused on
     * two branches. The resulting tree, with defaults, is: display cover art (yesSmall preset,
     * required) → source (tagsandjpgs preset) → files (choosefiles preset) → filenames → priority.
     * With untouched defaults that whole path is what the wizard lists.
     */
    @Override
    protected final StepTree buildStepTree() {
        // These steps are shared between several branches of the tree.
        WizardStep filenameStep = new FilenameStep(this, getResString(R.string.filenames))
                .setChoices(getResString(R.string.coverjpg), getResString(R.string.folderjpg), getResString(R.string.withfront), getResString(R.string.withback)).markRequired();
        // Yes/no-style step with two labels that defaults to the "only tags" answer. It is reached
        // only through the "jpgs in folder first" priority branch.
        WizardStep smallCoverStep = new BooleanStep(this, getResString(R.string.smallCoverAndSwipe)).setChoices(getResString(R.string.onlyTags), getResString(R.string.sameBehaviour))
                .setDefaultValue(getResString(R.string.onlyTags)).markRequired();
        // Picking "tags first" adds no further step, while "jpgs in folder first" adds the
        // small-cover step. The step is preset to "tags first".
        ChoiceStep priorityStep = new ChoiceStep(this, getResString(R.string.priority)).addBranch(getResString(R.string.tagsfirst))
                .addBranch(getResString(R.string.jpgsinfolderfirst), smallCoverStep)
                .setValue(getResString(R.string.tagsfirst));
        // The "tagsLong" source and the "noSmall" answer end their paths with no further steps.
        // The "jpgsinfolder" source gets its own files choice, where "choosefiles" leads to the
        // filename step but never to the priority step.
        return new StepTree(
        new ChoiceStep(this, getResString(R.string.displaycoverart)).addBranch(getResString(R.string.yesSmall),
                                                                    new ChoiceStep(this, getResString(R.string.fromWizard)).addBranch(getResString(R.string.tagsandjpgs),
                                                                                                                            new ChoiceStep(this, getResString(R.string.files)).addBranch(getResString(R.string.choosefiles),
                                                                                                                                                                                filenameStep,
                                                                                                                                                                                priorityStep
                                                                                                                            ).addBranch(getResString(R.string.alljpgs),
                                                                                                                                    priorityStep
                                                                                                                            ).setValue(getResString(R.string.choosefiles))
                                                                                                                            ).
                                                                addBranch(getResString(R.string.tagsLong)).
                                                                addBranch (getResString(R.string.jpgsinfolder),
                                                                    new ChoiceStep(this, getResString(R.string.files)).addBranch(getResString(R.string.choosefiles),
                                                                                                                            filenameStep
                                                                                                                            ).addBranch(getResString(R.string.alljpgs)
                                                                                                                    ).setValue(getResString(R.string.choosefiles))
                                                                    ).setValue(getResString(R.string.tagsandjpgs))
                         ).addBranch(getResString(R.string.noSmall)
                                ).setValue(getResString(R.string.yesSmall)).markRequired()
                            );

    }
}
