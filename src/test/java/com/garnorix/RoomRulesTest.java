package com.garnorix;

import com.garnorix.net.Session;
import com.garnorix.room.RoomManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** RoomManager.open's guards (the panel greys its button in both cases): no identity yet, not in a world. */
class RoomRulesTest {
    @Test
    void openRefusesWithoutIdentityOrWorld() throws Exception {
        Game.start("Alice");
        List<String> errors = new ArrayList<>();
        RoomManager.open(errors::add, () -> errors.add("opened"));
        Game.until(() -> Session.identity() != null);
        RoomManager.open(errors::add, () -> errors.add("opened"));
        assertEquals(List.of("还没有完成注册，请稍后重试", "请先进入单人存档，再开放房间"), errors);
    }
}
