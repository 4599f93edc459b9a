package hmi.common.utils.exceptionstuff;

import hmi.common.utils.StringUtilities;
import hmi.common.utils.outputstreams.StringReplacer;

import java.util.ArrayList;
import java.util.List;

public final class ExceptionUtilities {
    /**
     * When this is set, every string list built here, and getLastCauseString, pass through it
     * before being returned; null leaves the strings unchanged. It is static, so one setting
     * applies to all callers.
     */
    private static StringReplacer stringReplacer = null;

	private ExceptionUtilities() {
		// no instances of this class
	}

    public static void setStringReplacer(StringReplacer stringReplacer) {
        ExceptionUtilities.stringReplacer = stringReplacer;
    }

    /**
	 * same as getExceptionStringListWithCauses but returns the strings separated by newlines in a single string
	 * 
	 * @param th the exception
	 * @return the informative exception-string, line by line
	 */
	public static String getExceptionStringWithCauses(Throwable th) {
		return StringUtilities.toSeparatedString(getExceptionStringListWithCauses(th));
	}

	/**
	 * same as getExceptionStringListWithCauses but returns the strings separated by the given separator in a single string
	 * 
	 * @param th the exception
	 * @param s the String to separate elements
	 * @return the informative exception-string, line by line (elemens seperated by @p s)
	 */
	public static String getExceptionStringWithCauses(Throwable th, CharSequence s) {
		return StringUtilities.toSeparatedString(getExceptionStringListWithCauses(th), s);
	}

	/**
	 * same as getExceptionStringListWithCauses but returns a html-formatted string
	 * 
	 * @param th the exception
	 * @return the informative exception-string, line by line
	 */
	public static String getExceptionHtmlStringWithCauses(Throwable th) {
		return StringUtilities.toHtmlString(getExceptionStringListWithCauses(th));
	}

	/**
	 * Resolves exceptions that are thrown inside, usually: try { -> throws Ex2 } catch (Ex2 ex) { throw new Ex3() }
	 * 
	 * @param th the exception
	 * @return the informative exception-strings as list<String>
	 */
	public static List<String> getExceptionStringListWithCauses(Throwable th) {
		List<String> exList = new ArrayList<String>();
		// The first entry is the exception itself, followed by each cause from the outermost
		// inwards.
		exList.add(th.toString());
		while (th.getCause() != null) {
			th = th.getCause();
			exList.add("Caused by: " + th.toString());
		}
        if (stringReplacer != null) {
            return stringReplacer.replaceMessage(exList);
        }
		return exList;
	}

	/**
	 * Searches the exception and its chain of causes for the first one that is an instance of causingClass
	 * 
	 * @return the found exception, or null if there is none
	 */
	public static Throwable findCause(Throwable th, Class causingClass) {
		// th itself is tested before its causes. th must not be null: isInstance returns false for
		// null, and the following getCause then throws.
		do {
			if (causingClass.isInstance(th)) {
				return th;
			} else {
				th = th.getCause();
			}
		} while (th != null);
		return null;
	}

	/**
	 * @return true, if one of the causes is an instanceof causingClass, false otherwise
	 */
	public static boolean isCausedBy(Throwable th, Class causingClass) {
		return findCause(th, causingClass) != null;
	}

	/**
	 * @return the last exception in the causality trace
	 */
	public static Throwable getLastCause(Throwable th) {
		while (th.getCause() != null) {
			th = th.getCause();
		}
		return th;
	}

	/**
	 * @return the string of the last exception in the causality trace
	 */
	public static String getLastCauseString(Throwable th) {
		final String s = getLastCause(th).toString();
        if (stringReplacer != null) {
            return stringReplacer.replaceMessage(s);
        }
		return s;
	}

	/**
	 * getStackTraceStringList and concatenates these elements by "\n"
	 * 
	 * @param th the exception
	 * @return the string of stack-elemet-strings
	 */
	public static String getStackTraceString(Throwable th) {
		return StringUtilities.toSeparatedString(getStackTraceStringList(th));
	}

	/**
	 * getStackTraceStringList and concatenates these elements by the given separator
	 * 
	 * @param th the exception
	 * @param s the String to separate elements
	 * @return the string of stack-elemet-strings
	 */
	public static String getStackTraceString(Throwable th, CharSequence s) {
		return StringUtilities.toSeparatedString(getStackTraceStringList(th), s);
	}

	/**
	 * getStackTraceStringList and returns it formatted as html
	 * 
	 * @param th the exception
	 * @return the html-formatted list of stack-elemet-strings
	 */
	public static String getStackTraceHtmlString(Throwable th) {
		return StringUtilities.toHtmlString(getStackTraceStringList(th));
	}

	/**
	 * getStackTraceBranchStringList and concatenates these elements by "\n"
	 * 
	 * @param th the exception
	 * @return the string of branch-stack-elemet-strings
	 */
	public static String getStackTraceBranchString(Throwable th) {
		return StringUtilities.toSeparatedString(getStackTraceBranchStringList(th));
	}

	/**
	 * getStackTraceBranchStringList and concatenates these elements by the given separator
	 * 
	 * @param th the exception
	 * @param s the String to separate elements
	 * @return the string of branch-stack-elemet-strings
	 */
	public static String getStackTraceBranchString(Throwable th, CharSequence s) {
		return StringUtilities.toSeparatedString(getStackTraceBranchStringList(th), s);
	}

	/**
	 * getStackTraceBranchStringList and returns it formatted as html
	 * 
	 * @param th the exception
	 * @return the html-formatted string of branch-stack-elemet-strings
	 */
	public static String getStackTraceBranchHtmlString(Throwable th) {
		return StringUtilities.toHtmlString(getStackTraceBranchStringList(th));
	}

	/**
	 * builds a verbose stack-trace string-list, from the exception's stacktrace (where the exception itself was thrown)
	 * 
	 * @param th the exception
	 * @return the list of stack-elemet-strings
	 */
	public static List<String> getStackTraceStringList(Throwable th) {
		List<String> stack = new ArrayList<String>();
		stack.add(th.toString());
		for (StackTraceElement elem : th.getStackTrace()) {
			stack.add("->  " + elem.toString());
		}
        if (stringReplacer != null) {
            return stringReplacer.replaceMessage(stack);
        }
		return stack;
	}

	/**
	 * builds a verbose stack-trace string-list, from the exception's stacktrace, where and by which code the exception was thrown or caught
	 * 
	 * @param th the exception
	 * @return the list of branch-stack-elemet-strings
	 */
	public static List<String> getStackTraceBranchStringList(Throwable th) {
		List<String> branch = new ArrayList<String>();
		branch.add(th.toString());
		branch.addAll(buildBranchStackTraceStringList(getStackTraceBranch(th)));
		if (th.getCause() != null) {
			branch.addAll(buildStackTraceBranchStringListAsCause(th));
		}
        if (stringReplacer != null) {
            return stringReplacer.replaceMessage(branch);
        }
        return branch;
	}

	private static List<String> buildStackTraceBranchStringListAsCause(Throwable th) {
		List<String> causeBranch = new ArrayList<String>();
		Throwable cause = th.getCause();
		causeBranch.add("Caused by: " + cause.toString());
		// The wrapping exception's stack serves as the execution stack here, so each cause shows
		// the frames from where it was thrown to where the wrapper was created. The recursion adds
		// one block per cause level.
		causeBranch.addAll(buildBranchStackTraceStringList(getStackTraceBranch(th.getStackTrace(), cause.getStackTrace())));
		if (cause.getCause() != null) {
			causeBranch.addAll(buildStackTraceBranchStringListAsCause(cause));
		}
		return causeBranch;
	}

	private static List<String> buildBranchStackTraceStringList(StackTraceElement[] branchElements) {
		List<String> branch = new ArrayList<String>();
		for (int i = 0; i < branchElements.length; i++) {
			// A one-frame branch is labelled "in:". In longer branches the first frame is marked
			// as the throw site and the last as the catch site. An empty array gives an empty
			// list.
			if (branchElements.length == 1) {
				branch.add("in: " + branchElements[i].toString());
			} else {
				if (i == 0) {
					branch.add("thrown in: " + branchElements[i].toString());
				} else if (i == branchElements.length - 1) {
					branch.add("caught in: " + branchElements[i].toString());
				} else {
					branch.add("->  " + branchElements[i].toString());
				}
			}
		}
		return branch;
	}

	/**
	 * 
	 * @param th
	 * @return the branch-stack-trace from the beginning of the primary call stack to the point (one single level) where the exception was
	 *         processed
	 */
	public static StackTraceElement[] getStackTraceBranch(Throwable th) {
		// The execution stack is the current thread's, so the result depends on where this is
		// called. It has to be called from the code handling th, and this utility's own frames sit
		// on top of that stack.
		return getStackTraceBranch(Thread.currentThread().getStackTrace(), th.getStackTrace());
	}

	/**
	 * 
	 * @param executionStack the stack of the processing code
	 * @param causingStack the stack of the exception
	 * @return the branch-stack-trace from the beginning of the primary call stack to the point (one single level) where the exception was
	 *         processed
	 */
	public static StackTraceElement[] getStackTraceBranch(StackTraceElement[] executionStack, StackTraceElement[] causingStack) {
		List<StackTraceElement> branchStack = new ArrayList<StackTraceElement>();
		int exIndex = executionStack.length - 1;
		int csIndex = causingStack.length - 1;
		// Both stacks are walked from the outermost frame for as long as their frames are equal.
		// Equality includes the line, so a method that appears at different lines in the two
		// stacks ends the shared part.
		while (exIndex >= 0 && csIndex >= 0 && executionStack[exIndex].equals(causingStack[csIndex])) {
			exIndex--;
			csIndex--;
		}
		// The result is the exception's frames up to the point of divergence, followed by the one
		// handling frame. For example, execution [h, m:20, main] and causing [t, m:12, main] give
		// [t, m:12, m:20].
		for (int i = 0; i <= csIndex; i++) {
			branchStack.add(causingStack[i]);
		}
		if (exIndex >= 0) {
			branchStack.add(executionStack[exIndex]);
		}
		return branchStack.toArray(new StackTraceElement[branchStack.size()]);
	}
}
