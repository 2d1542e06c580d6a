/*
 * Lets a server player who strikes a blade stand while holding a certain item copy the displayed
 * blade's skin into a new BLADE_MODEL_PAPER stack, paid for with proud souls from the blade's
 * state. After the checks pass, souls are deducted and the held item is consumed. A sound and
 * particles follow, then the stack goes to the player and the event is cancelled.
 */
package net.bririnia.slashbladeskin.events;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.BladeStandEntity;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bririnia.slashbladeskin.SlashBladeSkinConfig;
import net.bririnia.slashbladeskin.items.ItemSheathDesignDrawing;

@Mod.EventBusSubscriber
public class BladeStandAttackEventHandler {
    @SubscribeEvent
    public static void onBladeStandAttackEvent(SlashBladeEvent.BladeStandAttackEvent event) {
        // Only attacks whose source entity is a ServerPlayer are handled; all others pass through
        // unchanged.
        if (event.getDamageSource().m_7639_() instanceof ServerPlayer player) {
            ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
            ItemStack blade = event.getBlade();
            Level world = player.m_9236_();
            ISlashBladeState state = event.getSlashBladeState();
            BladeStandEntity bladeStand = event.getBladeStand();
            if (blade.m_41619_() || !stack.m_150930_(Items.f_42516_)) {
                return;
            }
            // Equal counts pass, so 100 souls at cost 100 leaves 0. Below cost nothing happens and
            // the event is not cancelled.
            if (state.getProudSoulCount() >= SlashBladeSkinConfig.SKIN_SOUL_COST.get()) {
                state.setProudSoulCount(Math.max(0, state.getProudSoulCount() - SlashBladeSkinConfig.SKIN_SOUL_COST.get()));
                ItemStack itemStack = new ItemStack(ItemSheathDesignDrawing.BLADE_MODEL_PAPER.get());
                CompoundTag compoundTag = ItemSheathDesignDrawing.getBladeSkinFromState(state);
                itemStack.m_41784_().m_128365_("SlashBladeSkin", compoundTag);
                // The held item is kept only when m_7500_ returns true.
                if (!player.m_7500_()) {
                    stack.m_41774_(1);
                }
                RandomSource random = player.m_217043_();
                world.m_245803_(bladeStand, bladeStand.m_31748_(), SoundEvents.f_12563_, SoundSource.BLOCKS, 1.0F, 1.0F);
                // Up to 32 samples are taken, but none run while m_5776_ is true, so the
                // ServerLevel cast is reached only otherwise.
                for (int i = 0; i < 32 && !player.m_9236_().m_5776_(); ++i) {
                    double xDist = random.m_188501_() * 2.0F - 1.0F;
                    double yDist = random.m_188501_() * 2.0F - 1.0F;
                    double zDist = random.m_188501_() * 2.0F - 1.0F;
                    // Points in the cube that fall outside the unit sphere are dropped. For
                    // example, (0.8, 0.8, 0) has squared length 1.28 and is skipped, so fewer than
                    // 32 particles often appear.
                    if (!(xDist * xDist + yDist * yDist + zDist * zDist > 1.0D)) {
                        double x = bladeStand.m_20165_(xDist / 4.0D);
                        double y = bladeStand.m_20227_(0.5D + yDist / 4.0D);
                        double z = bladeStand.m_20246_(zDist / 4.0D);
                        ((ServerLevel) world).m_8767_(
                                ParticleTypes.f_123760_, x, y, z, 0, xDist, yDist + 0.2D, zDist, 1.0D);
                    }
                }
                player.m_36176_(itemStack, true);
                // The attack is cancelled only after the skin copy has been made and handed over.
                event.setCanceled(true);
            }
        }
    }
}
