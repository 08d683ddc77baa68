package unnamed;

import java.util.regex.Pattern;

public final class PatternMatcher {

    public final Pattern pattern;

    public Object top;

    public PatternMatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    public boolean matches(String input) {
        return pattern.matcher(input).matches();
    }
}
