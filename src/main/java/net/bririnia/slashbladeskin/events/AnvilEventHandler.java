/*
 * When the left anvil slot holds an ItemSlashBlade and the right an ItemSheathDesignDrawing,
 * writes the drawing's skin tag onto a stack taken from the blade and offers it as output. The
 * player pays one drawing, the configured XP levels and proud souls.
 */
package net.bririnia.slashbladeskin.events;

import mods.flammpfeil.slashblade.item.ItemSlashBlade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bririnia.slashbladeskin.SlashBladeSkinConfig;
import net.bririnia.slashbladeskin.items.ItemSheathDesignDrawing;

@Mod.EventBusSubscriber
public class AnvilEventHandler {
    /**
     * LOW priority runs after default-priority listeners, so this output can replace theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onAnvilUpdateEvent(AnvilUpdateEvent event) {
        ItemStack base = event.getLeft();
        ItemStack material = event.getRight();
        if (base.m_41720_() instanceof ItemSlashBlade && material.m_41720_() instanceof ItemSheathDesignDrawing) {
            ItemStack result = base.m_41777_();
            // 应用皮肤
            CompoundTag skin = ItemSheathDesignDrawing.getBladeSkinFromItem(material);
            // A drawing without a skin leaves the event untouched, so no output is offered.
            if (skin == null) {
                return;
            }
            result.m_41784_().m_128365_("SlashBladeSkin", skin);
            ItemSheathDesignDrawing.updateBladeSkin(result);
            event.setOutput(result);
            event.setMaterialCost(1);
            event.setCost(SlashBladeSkinConfig.SKIN_EXP_COST.get());
            result.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(state -> {
                // Souls are deducted from the output stack's own state and clamped at zero, so 30
                // souls with a cost of 50 gives 0.
                state.setProudSoulCount(Math.max(0, state.getProudSoulCount() - SlashBladeSkinConfig.SKIN_SOUL_COST.get()));
            });
        }
    }
}
