/*
 * Parses JSON one character at a time: feed and feedChar pass each character to process, a state
 * machine that reports whitespace, names, values and container ends to an optional JsonListener.
 * It can also build a JsonNode tree, on which findNode and select resolve slash-separated paths
 * and move the current selection. State carries over between calls in the token buffer, the
 * nesting stack of container types (2 object, 3 array) and, when no tree is built, a stack of
 * names. reset or restart clears this state before a new document.
 */
package RalvoTix;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses JSON documents using a feed-based parser.
 */
public class JsonParser extends TextParser
{
  /**
   * Count of characters fed since the last reset; tree nodes are stamped with it as their start
   * and end positions.
   */
  private int charCount = 0;

  private int state = 0;

  /**
   * Holds container types, 2 for objects and 3 for arrays; in state 11 its top decides whether ']'
   * or '}' is accepted.
   */
  private NestingStack nesting = new NestingStack();

  /**
   * Names pushed while not building the tree; popName balances them.
   */
  private Vector stack = new Vector();

  /**
   * With buildTree set, this moves down into each container as it opens and back up as it closes,
   * so during a parse it is the node being filled rather than the top; the first container creates
   * a synthetic node named json above everything.
   */
  protected JsonNode root = null;

  protected JsonNode current = null;

  private StringBuffer output = null;

  private StringBuffer token = null;
  
  private boolean buildTree = false;
  
  private boolean trimRoot = true;
  
  private String whitespace = "";
  
  private String path = "";
  
  /**
   * Last non-whitespace character processed; whitespace branches return before it is updated, so
   * in [ ] the ']' still sees '[' and is treated as an empty array.
   */
  private char previous = 0;
  
  private boolean inFunction = false;
  
  private int escapeCount = 0;
  
  private boolean unescapeValues = false;
  
  private boolean allowTrailing = false;
  
  private boolean emitTokens = false;
  
  private JsonListener listener = null;

  public JsonParser(Object target, Object callback)
  {
    super(callback);
    // The listener is kept only if target implements JsonListener; otherwise every emit method and
    // reportError does nothing.
    if (target instanceof JsonListener)
    {
      listener = (JsonListener)target;
    }

      reset();
  }

  /**
   * Leaves path, buildTree, trimRoot and the other options unchanged; restart clears path
   * separately.
   */
  private void reset()
  {
      previous = 0;
      escapeCount = 0;
      charCount = 0;
      state = 0;
      inFunction = false;;
      nesting.clear();
      stack.clear();
      // Caching is on after each reset, because output becomes a non-null buffer; call
      // enableCache(false) afterwards to turn it off.
      output = new StringBuffer();
      token = new StringBuffer();
      root = null;
      current = null;
      setCharset("utf-8");
  }

  public void restart() throws StatusException
  {
      reset();
      path = "";
      this.finish((Exception)null);
  }

  @Override
  protected String getSetting(Setting setting) throws StatusException
  {
    String result = "";
    // For CacheContent, one branch reports the caching state as text and the other sets caching
    // from the flag and returns an empty string; every other setting goes to the superclass.
    if (setting.has("CacheContent"))
    {
      if (setting.enabled())
        result = "" + isCaching();
      else
        enableCache(setting.flag());
    }
    else
    {
      result = super.getSetting(setting);
    }
    return result;
  }

  public void setBuildTree(boolean value)
  {
      this.buildTree = value;
  }

  public void enableCache(boolean value)
  {
    // Turning caching on starts a new buffer, so any text cached so far is discarded.
    output = value ? new StringBuffer(65536) : null;
  }
  
  public boolean isUnescapeValues()
  {
    return unescapeValues;
  }
  
  public void setUnescapeValues(boolean unescapeValues)
  {
    this.unescapeValues = unescapeValues;
  }
  
  public boolean isAllowTrailing()
  {
    return allowTrailing;
  }
  
  public void setAllowTrailing(boolean allowTrailing)
  {
    this.allowTrailing = allowTrailing;
  }
  
  public boolean isEmitTokens()
  {
    return emitTokens;
  }
  
  public void setEmitTokens(boolean emitTokens)
  {
    this.emitTokens = emitTokens;
  }

  public boolean isCaching()
  {
    return output != null;
  }

  public Vector getChildren()
  {
    return current == null ? new Vector() : current.getChildren();
  }

  public boolean matches(String path)
  {
    return path != null && !path.equals("") && !path.equals(".") && root != null && findNode(path) != null;
  }

  public void validatePath(String path) throws StatusException
  {
    if (path != null && !path.equals("") && !path.equals("."))
    {
      if (!select(path))
        throw new StatusException(10233, "Invalid XPath.");
    }
  }

  public boolean select(String path)
  {
    boolean result = false;
    if (path != null && !path.equals("") && !path.equals("."))
    {
      // The first container opened sets root even without buildTree, so this throws only before
      // anything has been parsed; without buildTree the tree holds only the json node.
      if (root == null)
        throw new StatusException(10234, "DOM tree unavailable (set BuildDOM to true and reparse).");

      JsonNode node = findNode(path);
      if (node != null)
      {
        current = node;
        // trimRoot starts true, so path normally takes the node's value() rather than the path
        // that was given.
        if (trimRoot)
          this.path = node.value();
        else
          this.path = path;
      }
      result = node != null;
    }
    return result;
  }

  public JsonNode findNode(String xpath)
  {
    StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
    // A leading '/' or having no selection starts the lookup at root; otherwise it starts at
    // current. StringTokenizer skips empty segments, so "/" yields no tokens and the start node
    // itself is returned.
    boolean absolute = xpath.startsWith("/") || current == null;
    JsonNode node = absolute ? null : current;
    if (node == null) node = root;
    return !tokenizer.hasMoreTokens() || node == null ? node : node.find(tokenizer, absolute);
  }

  public String currentText()
  {
    return current == null ? "" : current.text.toString();
  }

  public void feed(String text) throws StatusException
  {
    int length = text.length();
    for (int i=0; i<length; i++) feedChar(text.charAt(i));
  }

  /**
   * Feed a character into the parser.
   * @param ch character to push through the parser.
   */
  protected void feedChar(char ch) throws StatusException
  {
      if (output != null) output.append(ch);
      charCount++;
      process(ch);
  }

  /**
   * Use the Lexical Analyzer and process the current character.
   * @param ch The character to process.
   */
  private void process(char ch) throws StatusException
  {

    switch(state) {
      case 0:
        // Only check for BOM on first char.
        if (ch == 0xFEFF) break;
        // A BOM keeps the parser in state 0; any other first character moves it to state 1, and a
        // '(' is consumed as a function wrapper.
        state = 1;
        if(ch == '(') {
          // Opening parenthesis of a function wrapper is consumed here.
          inFunction = true;
          break;
        }
        /* Otherwise fall through to state 1. */
      case 1:
        // Whitespace collects in token and returns without updating previous; the next
        // non-whitespace character flushes it as text.
        if (isWhitespace(ch)) {
          appendToken(ch);
          return;
        }
        flushToken(1);
        // Only an object or an array may start the document, so a bare scalar such as 42 is
        // rejected.
        switch(ch) {
          case '{':
            open(true, 2);
            previous = ch;
            return;
          case '[':
            open(true, 3);
            previous = ch;
            return;
          default:
            throw new StatusException(10232, "Invalid JSON markup.");
        }
      case 4:
        // Object state, try find first name (or closing brace).
        escapeCount = 0;
        if (isWhitespace(ch)) {
          appendToken(ch);
          return;
        }
        flushToken(1);
        // An empty object, or a '}' after a trailing comma, is run again through state 11 for the
        // closing checks; the lines below then do further closing of their own.
        if (ch == '}') {
          state = 11;
          process(ch);
          if(emitTokens) {
            popName("}");
            if(buildTree) {
              closeValue();
            } else {
              String name = (String)stack.elementAt(stack.size() - 1);
              if (!name.equals("["))
                popName(name);
            }
          } else {
            closeValue();
          }
          break;
        }
        // The opening quote of a name is not stored, unlike string values, so the name token holds
        // only its characters.
        if (ch == '"') {
          state = 6;
          break;
        }
        throw new StatusException(10232, "Invalid JSON markup.");

      case 5:
        // Value state, try to find a value (or closing bracket).
        escapeCount = 0;
        if (isWhitespace(ch)) {
          appendToken(ch);
          return;
        }
        flushToken(1);
        if (ch == '"') {
          // A string value keeps its quotes in token; unescape removes them only when
          // unescapeValues is set.
          appendToken(ch);
          state = 7;
          break;
        }
        if (isNumberChar(ch)) {
          appendToken(ch);
          state = 8;
          break;
        }
        if (ch == '{') {
          open(true, 2);
          break;
        }
        if (ch == '[') {
          open(true, 3);
          break;
        }
        if(ch == ']') {
          state = 11;
          process(ch);
          break;
        }
        appendToken(ch);
        state = 9;
        break;
      case 6:
        // Inside a JSON name.
        if (escapeCount > 0) {
          appendToken(ch);
          escapeCount--;
          if(ch == 'u')
          {
            escapeCount=4;
          }
          break;
        }
        if(ch == '\\') {
          appendToken(ch);
          escapeCount = 1;
          break;
        }
        if (ch == '"') {
          if (root != null)
          {
            root.appendName(unescape(token.toString()));
          }
          // Mode 2 pushes the raw, still-escaped name and clears token; state 10 then requires a
          // colon.
          flushToken(2);
          state = 10;
          break;
        }
        appendToken(ch);
        break;
      case 7:
        // String value.
        appendToken(ch);
        if(escapeCount > 0) {
          escapeCount--;
          if(ch == 'u')
          {
            escapeCount=4;
          }
          break;
        }
        if(ch == '\\') {
          escapeCount = 1;
          break;
        }
        if (ch == '"') {
          flushToken(0);
          // With emitTokens on and no tree built, an array element ends with popName("") so the
          // "[" entry stays on the stack.
          if (emitTokens && !buildTree && ((String)stack.elementAt(stack.size() - 1)).equals("[")) {
            popName("");
          } else {
            closeValue();
          }
          state = 11;
        }
        break;
      case 8:
        // Numerical value.
        if (isWhitespace(ch) || isDelimiter(ch)) {
          flushToken(0);
          if (emitTokens && !buildTree && ((String)stack.elementAt(stack.size() - 1)).equals("[")) {
            popName("");
          } else {
            closeValue();
          }
          state = 11;
          process(ch);
          break;
        }
        if (!isNumberChar(ch))
          throw new StatusException(10232, "Invalid JSON markup.");
        appendToken(ch);
        break;
      case 9:
        // Other non-string value. True|false|null
        if (isWhitespace(ch) || isDelimiter(ch)) {
          String value = token.toString();
          if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("null"))
            throw new StatusException(10232, "Invalid JSON markup.");
          flushToken(0);
          if (emitTokens && !buildTree && ((String)stack.elementAt(stack.size() - 1)).equals("[")) {
            popName("");
          } else {
            closeValue();
          }
          state = 11;
          process(ch);
          break;
        }
        // No literal is longer than five characters: in falsey the y fails, because false already
        // fills five.
        if(token.length() >= 5)
          throw new StatusException(10232, "Invalid JSON markup.");
        appendToken(ch);
        break;
      case 10:
        if(isWhitespace(ch)) {
          appendToken(ch);
          return;
        }
        flushToken(1);
        if(ch != ':')
          throw new StatusException(10232, "Invalid JSON markup.");
        state = 5;
        break;
      case 11:
        // After a value.
        if (isWhitespace(ch)) {
          appendToken(ch);
          return;
        }
        flushToken(1);
        switch(ch) {
          case ',':
            // A comma reopens the current container type without a new nesting entry, going back
            // to state 4 for objects or state 5 for arrays.
            open(false, nesting.pop());
            break;
          case ']':
            if(nesting.top() != 3)
              throw new StatusException(10232, "Invalid JSON markup.");
            // previous still being '[' means the array was empty, because whitespace does not
            // update previous.
            if(previous == '[') {
              if(!emitTokens)
                popName("");
              if(this.buildTree)
                root = root.parent();
            }
            if(emitTokens)
            {
              popName("]");
              if(buildTree)
                closeValue();
              else{
                String name = (String)stack.elementAt(stack.size() - 1);
                if(!name.equals("["))
                  popName(name);
              }
            }
            else
              closeValue();
            // Closing the outermost container moves to state 13, where only trailing whitespace is
            // accepted unless allowTrailing is set.
            if (nesting.depth() == 0) state = 13;
            break;
          case '}':
            if (nesting.top() != 2)
              throw new StatusException(10232, "Invalid JSON markup.");
            if(previous == '{') {
              if(this.buildTree)
                root = root.parent();
            }
            else
            {
              if(emitTokens)
              {
                popName("}");
                if(buildTree)
                  closeValue();
                else{
                  String name = (String)stack.elementAt(stack.size() - 1);
                  if(name.equals("json"))
                    popName(name);
                  else if(!name.equals("["))
                    popName(name);
                }
              }
              else
              {
                closeValue();
              }
            }
            if (nesting.depth() == 0) state = 13;
            break;
          default:
            throw new StatusException(10232, "Invalid JSON markup.");
        }
        break;
      case 13:
        // A single ')' is accepted only when the document opened with '('; with allowTrailing, any
        // other trailing text is ignored.
        if(inFunction && ch == ')')
        {
          inFunction=false;
        }
        else if(!allowTrailing && !isWhitespace(ch))
        {
          throw new StatusException(10232, "Invalid JSON markup.");
        }
        break;
      default:
        break;
    }
    previous = ch;
  }
  
  private String unescape(String value)
  {
    if(value == null || value.length() == 0)
      return value;
    if(unescapeValues)
    {
      StringBuffer result = new StringBuffer();
      for(int i=0;i<value.length();i++)
      {
        char c = value.charAt(i);
        if(c == '\\' && i < value.length() - 1)
        {
          i++;
          c = value.charAt(i);
          switch(c)
          {
            case 'r':
              result.append('\r');
              continue;
            case 'n':
              result.append('\n');
              continue;
            case 't':
              result.append('\t');
              continue;
            case 'b':
              result.append('\b');
              continue;
            case 'f':
              result.append('\f');
              continue;
            case '"':
              result.append('\"');
              continue;
            case '\\':
              result.append('\\');
              continue;
            case '/':
              result.append('/');
              continue;
            case 'u':
              if(i<value.length() -4)
              {
                // Decode the four hex digits that follow the escape as one char.
                byte[] utf8 = new byte[2];
                utf8[0] = (byte)(Integer.parseInt(value.substring(i+1,i+3),16) & 0xFF);
                utf8[1] = (byte)(Integer.parseInt(value.substring(i+3,i+5),16) & 0xFF);
                int mask = 0xFF;
                char code = (char)((utf8[0] & mask) << 8 | utf8[1] & mask );
                result.append(code);
                i+=4;
                continue;
              }
          }
          // Escapes that are not recognised, such as \x, are kept together with their backslash.
          result.append('\\');
          result.append(c);
        }
        else
        {
          // A quote in the first or last position is dropped, which strips the quotes that string
          // values carry; quotes anywhere else are kept.
          if(!( c == '\"' && (i == 0 || i == value.length() - 1)))
          {
            result.append(c);
          }
        }
      }
      return result.toString();
    }
    else
      return value;
  }

  // Open a new object (or array).
  private void open(boolean increment, int type)
  {
    // increment is false when reopening after a comma, so the container type is not pushed twice.
    if (increment)
      nesting.push(type);

    if (root == null)
    {
      root = new JsonNode(root, "json", charCount);
      pushName("json");
    }

    if(type == 2)
    {
      // With buildTree, each container gets a child node and root moves down into it; closeNode
      // moves it back up.
      if(this.buildTree)
        root = new JsonNode(root, charCount);
      if(emitTokens)
      {
        if(increment)
          pushName("{");
      }
      state = 4;
    }
    else
    {
      if(this.buildTree)
        root = new JsonNode(root, "", charCount);
      if(emitTokens)
      {
        if(increment)
          pushName("[");
      }
      else
      {
        // Without emitTokens, each array element, including those after commas, gets an empty name
        // entry that closeValue later removes.
        pushName("");
      }
      state = 5;
    }
  }

  private void closeValue()
  {
    closeNode(root == null ? "" : root.name());
  }

  private void closeNode(String name)
  {
    popName(name);
    if(buildTree)
    {
      // The node's position becomes the character count at its end; the top node has no parent, so
      // it stays as root.
      root.position = charCount;
      if(root.parent() != null)
      {
        root.parent().addChild(root);
        root = root.parent();
      }
    }
  }

  // Accumulate a character in the token buffer.
  private void appendToken(char ch)
  {
    token.append(ch);
  }

  // Empty the token buffer into some some combination of name and value nodes.
  private void flushToken(int mode)
  {
    // Mode 0 emits a value and appends it to the current node's text, mode 1 emits whitespace as
    // text, and mode 2 pushes the token as a name; token is cleared in every mode, even when
    // empty.
    switch (mode)
    {
    case 0: if (token.length() > 0) 
            {
              String value = unescape(token.toString());
              emitValue(value);
              if(root != null)
                root.text.append(value);
            }
            break;
    case 1: if (token.length() > 0) emitText(token.toString()); break;
    case 2: pushName(token.toString());
    default: break;
    }
    token.setLength(0);
  }

  // True if the specified character is whitespace.
  private boolean isWhitespace(char ch)
  {
    return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || whitespace.indexOf(ch) != -1;
  }
  
  // True if the specified character can be part of a number.
  private boolean isNumberChar(char ch)
  {
    return (ch >= '0' && ch <= '9') || ch == '-' || ch == '+' || ch == '.' || ch == 'e' || ch == 'E';
  }
  
  // True if the specified character is a delimiter.
  private boolean isDelimiter(char ch)
  {
    return ch == ',' || ch == '}' || ch == ']';
  }

  private void pushName(String name)
  {
    if(!buildTree)
      stack.add(name);
    emitStart(name);
  }

  private void popName(String name)
  {
    if(!buildTree)
    {
      if(stack.size() > 0)
      {
        // With emitTokens, the top is removed only if it fits name: equal to it, '[' for ']', or
        // anything other than '[' for '}'; otherwise the stack is left unchanged.
        if(emitTokens)
        {
          String top = (String)stack.elementAt(stack.size() - 1);
          if(top.equals(name) || (name.equals("]") && top.equals("[")) || (name.equals("}") && (top.equals("{") || !top.equals("["))))
          {
            stack.removeElementAt(stack.size()-1);
          }
        }
        else
        {
          // Without emitTokens the top is always removed, and the end event carries the removed
          // name instead; with a stack of json then a, popName("") reports the end of a.
          String top = (String)stack.elementAt(stack.size() - 1);
          stack.removeElementAt(stack.size() - 1);
          name = top;
        }
      }
      
    }
    emitEnd(name);
    
  }

  public void emitValue(String value)
  {
    if(listener == null)
    {
      return;
    }
    
    listener.onValue(Encoder.encode(value, this.currentPosition()));
  }
  
  public void emitEnd(String name)
  {
    if(listener == null)
    {
      return;
    }
    
    listener.onEnd(name);
  }
  
  @Override
  public void reportError(int token, String error)
  {
    if(listener == null)
    {
      return;
    }
    
    listener.onError(token, error);
  }
  
  public void emitText(String value)
  {
    if(listener == null)
    {
      return;
    }
    
    listener.onText(value);
  }

  public void emitStart(String name)
  {
    if(listener == null)
    {
      return;
    }
    
    listener.onStart(name);
  }
}
