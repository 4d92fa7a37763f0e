/*
 * Builds a chain of list transformations and runs them off the caller's thread. flatMap links a
 * new child stage to the current one. subscribe walks back to the root stage, then on the
 * subscribeOn executor applies each stage's mapper to every item in order and feeds the result
 * list into the next stage. The final list, or the first exception a mapper throws, reaches the
 * consumer through observeOn, which by default runs on that same background thread.
 */
package vng.com.gtsdk.core.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ItemProcessor<I> {

    /**
     * A child copies its parent's executors at flatMap time, so set them before chaining;
     * subscribe uses the executors of the stage it is called on.
     */
    private Executor subscribeOn = Executors.newCachedThreadPool();
    private Executor observeOn = Runnable::run;

    private List<I> items;
    private Mapper<I, ?> mapper;

    private ItemProcessor<?> child;
    private ItemProcessor<?> parent;

    private List transformList;

    public ItemProcessor(List<I> items) {
        this.items = items;
    }

    public static <T> ItemProcessor<T> from(List<T> items) {
        return new ItemProcessor<>(items);
    }

    public ItemProcessor<I> subscribeOn(Executor executor) {
        subscribeOn = executor;
        return this;
    }

    public ItemProcessor<I> observeOn(Executor executor) {
        observeOn = executor;
        return this;
    }

    /**
     * Each item maps to exactly one output, in order: [1, 2] with x -> x * 10 gives [10, 20].
     */
    public <O> ItemProcessor<O> flatMap(Mapper<I, O> mapper) {
        this.mapper = mapper;
        ItemProcessor<O> temp = new ItemProcessor<>(new ArrayList<>());
        this.child = temp;
        this.child.subscribeOn = this.subscribeOn;
        this.child.observeOn = this.observeOn;
        this.child.parent = this;
        return temp;
    }

    public <O> void subscribe(ItemConsumer<O> consumer) {
        ItemProcessor<?> root = this.findParent();
        subscribeOn.execute(() -> {
            try {
                transformList = transform(root);
                observeOn.execute(() -> {
                    consumer.onCompleted(transformList);
                });
            } catch (Exception e) {
                observeOn.execute(() -> {
                    consumer.onFailure(e);
                });
            }
        });
    }

    /**
     * Recurses stage by stage. A stage with no mapper is the tail, and its items, now the previous
     * stage's output, are the result. Each run replaces the child stages' items lists.
     */
    private List transform(ItemProcessor root) throws Exception {
        if (root.mapper != null) {
            List<Object> lst = new ArrayList<>();
            for (int i = 0; i < root.items.size(); i++) {
                lst.add(root.mapper.map(root.items.get(i)));
            }
            ItemProcessor child = root.child;
            child.items = lst;
            return transform(child);
        }

        return root.items;
    }

    ItemProcessor<?> findParent() {
        if (this.parent != null) {
            return this.parent.findParent();
        }
        return this;
    }

    public interface Mapper<I, O> {
        O map(I item) throws Exception;
    }

    public interface ItemConsumer<O> {
        void onCompleted(List<O> items);

        void onFailure(Exception e);
    }
}
