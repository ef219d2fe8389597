// Stand-in for Forge's DeferredRegister (not served by any registry): only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A mod's entries for one registry, made and registered under {@code modid:name} when that registry's RegisterEvent comes. */
public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> holder, Supplier<? extends T> factory) {}

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        RegistryObject<I> holder = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    /** Listens on the mod bus for this registry's RegisterEvent. */
    public void register(IEventBus modBus) { modBus.register(this); }

    @SubscribeEvent
    public void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() == registry) entries.forEach(this::add);
    }

    private <I extends T> void add(Entry<I> e) {
        I value = e.factory().get();
        registry.register(e.holder().id(), value);
        e.holder().bind(value);
    }
}
