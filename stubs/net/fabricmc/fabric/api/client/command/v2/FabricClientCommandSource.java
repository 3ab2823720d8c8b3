/* Stand-in for Fabric API's client command source: errors become red chat lines. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class FabricClientCommandSource {
    public void sendError(class_2561 message) {
        class_310.method_1551().field_1705.method_1743().method_1812(message.method_27692(class_124.field_1061));
    }
}
