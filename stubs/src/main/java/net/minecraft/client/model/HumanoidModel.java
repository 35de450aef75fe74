/*
 * Stand-in for the game's HumanoidModel: head, body, arms and legs under one root. setupAnim puts
 * every part back at its pivot, then poses it from the state: the head looks, arms and legs swing
 * with walking, and the body leans when crouching. The mod's mixin poses emotes after it.
 */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> {
    private final ModelPart root;
    public final ModelPart head;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this.root = root;
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public ModelPart root() {
        return root;
    }

    public void setupAnim(T state) {
        root.resetPose();
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
        // Arms and legs swing against each other, as far as the walking speed goes.
        float swing = (float) Math.cos(state.ageInTicks * 0.6662f) * state.walkAnimationSpeed;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightLeg.xRot = swing * 1.4f;
        leftLeg.xRot = -swing * 1.4f;
        if (state.isCrouching) {
            body.xRot = 0.5f;
            rightArm.xRot += 0.4f;
            leftArm.xRot += 0.4f;
            head.y = 4.2f;
            body.y = 3.2f;
            rightArm.y = leftArm.y = 5.2f;
            rightLeg.y = leftLeg.y = 12.2f;
            rightLeg.z = leftLeg.z = 4f;
        }
    }
}
