package elvora.com.cracknel.viewModels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ViewModelsCompat {

    /**
     * Wraps every item, in order, in a new instance of the given view model class. The class needs
     * a public one-argument constructor that accepts the item, e.g. SmallProfileItemViewModel
     * (SmallProfile) also takes a SearchedUser.
     */
    @SuppressWarnings("unchecked")
    public static <Q extends GenericViewModel> List<Q> createViewModels(Class<Q> viewModelClass, Object[] items) {
        List<Q> viewModels = new ArrayList<>();
        // An empty array gives an empty list. Items are wrapped in array order.
        for (Object item : items) {
            try {
                // Any failure, including no matching constructor, stops the whole list as an
                // IllegalArgumentException that names the class and the item.
                viewModels.add((Q) findConstructor(viewModelClass, item).newInstance(item));
            } catch (Exception e) {
                throw new IllegalArgumentException(viewModelClass.getName() + " can't wrap " + item, e);
            }
        }
        return viewModels;
    }

    private static Constructor<?> findConstructor(Class<?> viewModelClass, Object item) throws NoSuchMethodException {
        // Only public constructors are searched, and the first match in reflection order wins.
        // That order is not fixed, so give each class one constructor that fits a given item.
        for (Constructor<?> constructor : viewModelClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            // isInstance is false for null, so a null item never matches.
            if (types.length == 1 && types[0].isInstance(item)) {
                return constructor;
            }
        }
        throw new NoSuchMethodException(viewModelClass.getName() + "(" + item.getClass().getName() + ")");
    }
}
