/*
 * Scales the gravity value of every entity after the vanilla getter returns it, using the
 * multiplier from DimensionRules for the entity's current dimension. Dimensions without a config,
 * and multipliers of exactly 1, leave the value untouched.
 */
package com.cylelor.portals_dimensions.mixin;

import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRules;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Modify entity gravity based on dimension. */
@Mixin(Entity.class)
public class EntityGravityMixin {

    /** Modify the gravity return value based on dimension rules. */
    @Inject(method = "getGravity()D", at = @At("RETURN"), cancellable = true)
    private void modifyGravity(CallbackInfoReturnable<Double> cir) {
        Entity self = (Entity) (Object) this;
        if (self.level() == null) return;

        DimensionConfig config = DimensionRules.getConfig(self.level().dimension());
        if (config != null) {
            float mult = config.getGravityMultiplier();
            if (mult != 1.0f) {
                // Multiplies the value vanilla computed: with a multiplier of 2, a base of 0.04
                // becomes 0.08, and a multiplier of 0 removes gravity entirely.
                cir.setReturnValue(cir.getReturnValue() * mult);
            }
        }
    }
}
