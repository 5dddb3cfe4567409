package unnamed;

import calrarel.CalraRel;

public class HtmlParser {
  // Static variables for token and event types
  public static int TAG_END;
  public static int TAG_START;
  public static int TAG_SELF_CLOSE;
  public static int ATTR_NAME;
  public static int ELEMENT_END;
  public static int ATTR_VALUE_QUOTED;
  public static int ATTR_VALUE;
  public static int ELEMENT_CLOSE_MATCH;

  // Static variables for parser states
  private static int STATE_TEXT;
  private static int STATE_TAG_START;
  private static int STATE_TAG_NAME;
  private static int STATE_DECLARATION;
  private static int STATE_SELF_CLOSING;
  private static int STATE_ATTRIBUTES;
  private static int STATE_CLOSE_TAG_BODY;
  private static int STATE_SKIP;
  private static int STATE_RAW_TEXT;
  private static int STATE_EMIT_END;
  private static int STATE_COMMENT;

  // Static variables for sub-states
  private static int SUB_NONE;
  private static int SUB_NAME;
  private static int SUB_VALUE;
  private static int SUB_SEEK_END;
  private static int SUB_END_TAG_NAME;

  // Event handlers
  private PageLoader sink; // Primary event handler
  private ParserEventSink fallbackSink; // Handler used when there is no primary one

  // Parsing state and buffers
  private String html; // HTML content
  private int limit; // Limit for parsing
  public int position; // Current position
  private boolean running; // Parsing running state

  // Character constants
  private char CH_NUL; // '\0'
  private char CH_LT; // '<'
  private char CH_GT; // '>'
  private char CH_QUOTE; // '"'
  private char CH_SPACE; // ' '
  private char CH_CR; // '\r'
  private char CH_LF; // '\n'
  private char CH_TAB; // '\t'
  private char CH_SLASH; // '/'
  private char CH_EQUALS; // '='
  private char CH_DASH; // '-'
  private char CH_QUESTION; // '?'
  private char CH_BANG; // '!'
  private char CH_DEFAULT; // 'D'
  private char CH_WILDCARD; // 'A'

  // Mode constants
  public static int MODE_TEXT;
  public static int MODE_TAG_OPEN;
  public static int MODE_TAG_NAME;
  public static int MODE_ATTRIBUTE;
  public static int MODE_ATTR_VALUE;

  // Current state and sub-state
  private int state;
  private int subState;

  // Token data
  public String tagName;
  public String attrName;
  public String attrValue;
  public String text;
  private String rawTagName;

  // Parsing expectations
  private char expectChar1;
  private char expectChar2;
  private char expectChar3;
  private char expectChar4;

  // Helper fields
  private int start;
  private boolean capturing;
  private boolean slashSeen;
  private boolean equalsSeen;
  private boolean quoted;

  // Version and collection state
  public int markPosition;
  private boolean versionChecked;
  public boolean legacyFormat;
  private boolean collectMode;
  private String result;

  // Static initializer
  static {
    CalraRel.classLoaded("bf");
    // Token and event types
    TAG_END = 1;
    TAG_START = 2;
    TAG_SELF_CLOSE = 3;
    ATTR_NAME = 4;
    ELEMENT_END = 5;
    ATTR_VALUE_QUOTED = 6;
    ATTR_VALUE = 7;
    ELEMENT_CLOSE_MATCH = 8;
    // Parser states
    STATE_TEXT = 0;
    STATE_TAG_START = 1;
    STATE_TAG_NAME = 2;
    STATE_DECLARATION = 3;
    STATE_SELF_CLOSING = 4;
    STATE_ATTRIBUTES = 5;
    STATE_CLOSE_TAG_BODY = 6;
    STATE_SKIP = 7;
    STATE_RAW_TEXT = 8;
    STATE_EMIT_END = 9;
    STATE_COMMENT = 10;
    // Sub-states
    SUB_NONE = 0;
    SUB_NAME = 1;
    SUB_VALUE = 2;
    SUB_SEEK_END = 3;
    SUB_END_TAG_NAME = 4;
    // Mode constants
    MODE_TEXT = 1;
    MODE_TAG_OPEN = 2;
    MODE_TAG_NAME = 3;
    MODE_ATTRIBUTE = 4;
    MODE_ATTR_VALUE = 5;
  }

  // Constructor
  public HtmlParser(PageLoader sink, ParserEventSink fallbackSink, String html, int position, int limit) {
    super();
    this.CH_NUL = '\u0000';
    this.CH_LT = '<';
    this.CH_GT = '>';
    this.CH_QUOTE = '\"';
    this.CH_SPACE = ' ';
    this.CH_CR = '\r';
    this.CH_LF = '\n';
    this.CH_TAB = '\t';
    this.CH_SLASH = '/';
    this.CH_EQUALS = '=';
    this.CH_DASH = '-';
    this.CH_QUESTION = '?';
    this.CH_BANG = '!';
    this.CH_DEFAULT = 'D';
    this.CH_WILDCARD = 'A';
    this.sink = sink;
    this.fallbackSink = fallbackSink;
    this.html = html;
    this.position = position;
    this.limit = limit;
  }

  // Stops parsing
  public void stop() {
    this.running = false;
  }

  // Checks if at end of input
  public boolean isAtEnd() {
    return this.position >= this.limit;
  }

  // Main parsing loop
  public void parse() {
    this.running = true;
    this.equalsSeen = false;
    this.quoted = false;
    this.state = STATE_TEXT;
    this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
    while (this.position < this.limit && this.running) {
      char ch = this.html.charAt(this.position);
      if (ch == this.CH_LT) {
        this.onChar(this.CH_LT);
      } else if (ch == this.CH_GT) {
        this.onChar(this.CH_GT);
      } else if (ch == this.CH_QUOTE) {
        this.onChar(this.CH_QUOTE);
      } else if (ch == this.CH_SPACE) {
        this.onChar(this.CH_SPACE);
      } else if (ch == this.CH_CR) {
        this.onChar(this.CH_SPACE);
      } else if (ch == this.CH_LF) {
        this.onChar(this.CH_SPACE);
      } else if (ch == this.CH_TAB) {
        this.onChar(this.CH_SPACE);
      } else if (ch == this.CH_SLASH) {
        this.onChar(this.CH_SLASH);
      } else if (ch == this.CH_EQUALS) {
        this.onChar(this.CH_EQUALS);
      } else if (ch == this.CH_QUESTION) {
        this.onChar(this.CH_QUESTION);
      } else if (ch == this.CH_BANG) {
        this.onChar(this.CH_BANG);
      } else {
        this.onChar(this.CH_DEFAULT);
      }
      ++this.position;
    }
  }

  // Sets expected characters
  private void setExpected(char first, char second, char third, char fourth) {
    this.expectChar1 = first;
    this.expectChar2 = second;
    this.expectChar3 = third;
    this.expectChar4 = fourth;
  }

  // Reads a tag name
  private void readName() {
    int begin = this.position;
    while (this.position < this.limit) {
      char ch = this.html.charAt(this.position);
      if (ch == this.CH_GT || ch == this.CH_SPACE || ch == this.CH_SLASH ||
          ch == this.CH_CR || ch == this.CH_LF || ch == this.CH_TAB) {
        break;
      }
      ++this.position;
    }
    this.tagName = this.html.substring(begin, this.position);
    --this.position;
  }

  // Enters raw text mode
  public void beginRawText() {
    this.rawTagName = this.tagName;
    this.state = STATE_RAW_TEXT;
    this.subState = SUB_SEEK_END;
    this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
  }

  // Character processing
  private void onChar(char ch) {
    if (this.expectChar1 == this.CH_WILDCARD || ch == this.expectChar1 ||
        ch == this.expectChar2 || ch == this.expectChar3 ||
        ch == this.expectChar4) {
      if (this.state == STATE_TEXT) {
        if (ch == this.CH_LT) {
          this.state = STATE_TAG_START;
          this.setExpected(this.CH_DEFAULT, this.CH_SLASH, this.CH_QUESTION, this.CH_BANG);
        } else if (ch == this.CH_DEFAULT) {
          --this.position;
          this.state = STATE_CLOSE_TAG_BODY;
          this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        }
      } else if (this.state == STATE_TAG_START) {
        if (ch == this.CH_SLASH) {
          ++this.position;
          this.readName();
          this.state = STATE_EMIT_END;
          this.setExpected(this.CH_GT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        } else if (ch == this.CH_DEFAULT) {
          this.readName();
          this.state = STATE_TAG_NAME;
          this.setExpected(this.CH_DEFAULT, this.CH_SLASH, this.CH_GT, this.CH_NUL);
        } else if (ch == this.CH_QUESTION || ch == this.CH_BANG) {
          if (this.position + 2 < this.limit &&
              this.html.charAt(this.position + 1) == this.CH_DASH &&
              this.html.charAt(this.position + 2) == this.CH_DASH) {
            this.state = STATE_COMMENT;
            this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          } else {
            // Declarations and processing instructions are skipped up to '>'
            this.state = STATE_SELF_CLOSING;
            this.setExpected(this.CH_GT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          }
        }
      } else if (this.state == STATE_TAG_NAME) {
        if (ch == this.CH_DEFAULT) {
          this.emit(TAG_START);
          --this.position;
          this.state = STATE_ATTRIBUTES;
          this.setExpected(this.CH_DEFAULT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          this.subState = SUB_NONE;
        } else if (ch == this.CH_SLASH) {
          this.emit(TAG_END);
          this.state = STATE_TEXT;
          this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        } else if (ch == this.CH_GT) {
          this.emit(TAG_SELF_CLOSE);
          this.state = STATE_CLOSE_TAG_BODY;
          this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        }
      } else if (this.state == STATE_ATTRIBUTES) {
        if (this.subState == SUB_NONE) {
          if (ch == this.CH_SPACE) {
            this.setExpected(this.CH_DEFAULT, this.CH_GT, this.CH_SLASH, this.CH_NUL);
          } else if (ch == this.CH_DEFAULT) {
            this.subState = SUB_NAME;
            --this.position;
            this.setExpected(this.CH_DEFAULT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          } else if (ch == this.CH_GT) {
            this.state = STATE_TEXT;
            this.setExpected(this.CH_LT, this.CH_DEFAULT, this.CH_NUL, this.CH_NUL);
            if (this.slashSeen) {
              this.emit(ATTR_VALUE_QUOTED);
            } else {
              this.emit(ATTR_NAME);
            }
          }
          if (ch == this.CH_SLASH) {
            this.slashSeen = true;
            this.setExpected(this.CH_GT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          }
        } else if (this.subState == SUB_NAME) {
          if (!this.capturing) {
            this.start = this.position;
            this.capturing = true;
            this.setExpected(this.CH_SPACE, this.CH_EQUALS, this.CH_NUL, this.CH_NUL);
          } else {
            this.attrName = this.html.substring(this.start, this.position);
            this.subState = SUB_VALUE;
            this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            this.capturing = false;
          }
        } else if (this.subState == SUB_VALUE) {
          if (!this.capturing) {
            if (ch == this.CH_EQUALS) {
              this.setExpected(this.CH_QUOTE, this.CH_SPACE, this.CH_DEFAULT, this.CH_NUL);
              this.equalsSeen = true;
            } else if (ch == this.CH_SPACE) {
              if (this.equalsSeen) {
                this.setExpected(this.CH_QUOTE, this.CH_DEFAULT, this.CH_NUL, this.CH_NUL);
              } else {
                this.setExpected(this.CH_EQUALS, this.CH_NUL, this.CH_NUL, this.CH_NUL);
              }
            } else if (ch == this.CH_QUOTE) {
              this.start = this.position + 1;
              this.capturing = true;
              this.quoted = true;
              this.setExpected(this.CH_QUOTE, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            } else if (ch == this.CH_DEFAULT) {
              this.start = this.position;
              this.capturing = true;
              this.setExpected(this.CH_SPACE, this.CH_SLASH, this.CH_GT, this.CH_NUL);
            }
          } else {
            this.attrValue = this.html.substring(this.start, this.position);
            this.capturing = false;
            // A '>' right after an unquoted value still ends the tag, so it is read again.
            if (ch == this.CH_GT) {
              --this.position;
            }
            this.emit(ATTR_VALUE);
            this.subState = SUB_NONE;
            this.setExpected(this.CH_SPACE, this.CH_DEFAULT, this.CH_GT, this.CH_SLASH);
            this.slashSeen = false;
          }
        }
      } else if (this.state == STATE_CLOSE_TAG_BODY) {
        if (!this.capturing) {
          this.start = this.position;
          this.capturing = true;
          this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        }
        if (ch == this.CH_LT) {
          StringBuffer sb = new StringBuffer();
          sb.append("</");
          sb.append(this.tagName);
          sb.append(">");
          String closeTag = sb.toString();
          if (this.html.startsWith(closeTag, this.position)) {
            this.text = this.html.substring(this.start, this.position);
            this.emit(ELEMENT_CLOSE_MATCH);
            this.position += closeTag.length() - 1;
            this.emit(ELEMENT_END);
            this.state = STATE_TEXT;
            this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            this.capturing = false;
          } else {
            --this.position;
            this.state = STATE_TEXT;
            this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            this.capturing = false;
          }
        }
      } else if (this.state == STATE_SELF_CLOSING) {
        this.state = STATE_TEXT;
        this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
      } else if (this.state == STATE_COMMENT) {
        if (this.position + 2 >= this.limit) {
          return;
        }
        if (this.html.charAt(this.position) == this.CH_DASH &&
            this.html.charAt(this.position + 1) == this.CH_DASH &&
            this.html.charAt(this.position + 2) == this.CH_GT) {
          this.state = STATE_TEXT;
          this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
        }
      } else if (this.state == STATE_EMIT_END) {
        this.emit(ELEMENT_END);
        this.state = STATE_TEXT;
        this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
      } else if (this.state == STATE_RAW_TEXT) {
        if (this.subState == SUB_SEEK_END) {
          if (ch == this.CH_LT) {
            this.subState = SUB_END_TAG_NAME;
            this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            this.markPosition = this.position;
          }
        } else if (this.subState == SUB_END_TAG_NAME) {
          if (ch == this.CH_SLASH) {
            ++this.position;
            this.readName();
            if (this.tagName.equals(this.rawTagName)) {
              this.state = STATE_EMIT_END;
              this.setExpected(this.CH_GT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            } else {
              this.subState = SUB_SEEK_END;
              this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
            }
          } else if (ch == this.CH_SPACE) {
            this.setExpected(this.CH_WILDCARD, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          } else {
            this.subState = SUB_SEEK_END;
            this.setExpected(this.CH_LT, this.CH_NUL, this.CH_NUL, this.CH_NUL);
          }
        }
      }
    }
  }

  // Emits an event
  private void emit(int event) {
    if (!this.versionChecked && event == ATTR_VALUE &&
        this.tagName.equals("playlist") &&
        this.attrName.equals("v")) {
      if (this.attrValue.startsWith("2.")) {
        this.legacyFormat = true;
      } else if (this.attrValue.startsWith("3.")) {
        this.legacyFormat = false;
      } else {
        throw new IllegalArgumentException(AppContext.getString(64) + ". " +
                                           AppContext.getString(65));
      }
    }
    if (this.legacyFormat) {
      this.emitRewritten(event);
    } else {
      this.forward(event);
    }
  }

  // Routes event
  private void forward(int event) {
    if (this.collectMode) {
      this.capture(event);
    } else if (this.sink != null) {
      this.sink.handleEvent(event);
    } else if (this.fallbackSink != null) {
      this.fallbackSink.handleEvent(event);
    }
  }

  // Rewrites tags of the legacy format
  private void emitRewritten(int event) {
    if (event == TAG_SELF_CLOSE || event == TAG_START) {
      if (this.tagName.equals("video")) {
        String savedTagName = this.tagName;
        this.tagName = "entry";
        this.attrName = "icon";
        this.attrValue = "1";
        this.forward(TAG_START);
        this.forward(ATTR_VALUE);
        this.tagName = savedTagName;
      } else if (this.tagName.equals("list")) {
        String savedTagName = this.tagName;
        this.tagName = "entry";
        this.attrName = "icon";
        this.attrValue = "2";
        this.forward(TAG_START);
        this.forward(ATTR_VALUE);
        this.tagName = savedTagName;
      } else if (this.tagName.equals("pre")) {
        String savedTagName = this.tagName;
        this.tagName = "message";
        this.forward(event);
        this.tagName = savedTagName;
      } else {
        this.forward(event);
      }
    } else if (event == ATTR_VALUE) {
      if (this.attrName.equals("l")) {
        this.attrName = "href";
      } else if (this.attrName.equals("t")) {
        this.attrName = "title";
      } else if (this.attrName.equals("b")) {
        this.attrName = "base";
      }
      this.forward(event);
    } else if (event == ELEMENT_END) {
      if (this.tagName.equals("video") ||
          this.tagName.equals("list")) {
        String savedTagName = this.tagName;
        this.tagName = "entry";
        this.forward(event);
        this.tagName = savedTagName;
      } else if (this.tagName.equals("pre")) {
        String savedTagName = this.tagName;
        this.tagName = "message";
        this.forward(event);
        this.tagName = savedTagName;
      } else {
        this.forward(event);
      }
    } else {
      this.forward(event);
    }
  }

  // Parses ahead to the next tag name without changing the parser state
  public String snapshotParse() {
    this.collectMode = true;
    int pos = this.position;
    int st = this.state;
    int sub = this.subState;
    String tn = this.tagName;
    String an = this.attrName;
    String av = this.attrValue;
    String txt = this.text;
    String rtn = this.rawTagName;
    char ec1 = this.expectChar1;
    char ec2 = this.expectChar2;
    char ec3 = this.expectChar3;
    char ec4 = this.expectChar4;
    int s = this.start;
    boolean cap = this.capturing;
    boolean ss = this.slashSeen;
    this.parse();
    this.position = pos;
    this.state = st;
    this.subState = sub;
    this.tagName = tn;
    this.attrName = an;
    this.attrValue = av;
    this.text = txt;
    this.rawTagName = rtn;
    this.expectChar1 = ec1;
    this.expectChar2 = ec2;
    this.expectChar3 = ec3;
    this.expectChar4 = ec4;
    this.start = s;
    this.capturing = cap;
    this.slashSeen = ss;
    this.collectMode = false;
    String res = this.result;
    this.result = null;
    return res;
  }

  // Records the tag name of the next tag event and stops parsing
  private void capture(int event) {
    if (event == TAG_END || event == TAG_START || event == TAG_SELF_CLOSE) {
      this.result = this.tagName;
      this.running = false;
    }
  }

  // Static clinit super clone
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bf");

    TAG_END = 1;
    TAG_START = 2;
    TAG_SELF_CLOSE = 3;
    ATTR_NAME = 4;
    ELEMENT_END = 5;
    ATTR_VALUE_QUOTED = 6;
    ATTR_VALUE = 7;
    ELEMENT_CLOSE_MATCH = 8;

    MODE_TEXT = 1;
    MODE_TAG_OPEN = 2;
    MODE_TAG_NAME = 3;
    MODE_ATTRIBUTE = 4;
    MODE_ATTR_VALUE = 5;

    STATE_TEXT = 0;
    STATE_TAG_START = 1;
    STATE_TAG_NAME = 2;
    STATE_DECLARATION = 3;
    STATE_SELF_CLOSING = 4;
    STATE_ATTRIBUTES = 5;
    STATE_CLOSE_TAG_BODY = 6;
    STATE_SKIP = 7;
    STATE_RAW_TEXT = 8;
    STATE_EMIT_END = 9;
    STATE_COMMENT = 10;

    SUB_NONE = 0;
    SUB_NAME = 1;
    SUB_VALUE = 2;
    SUB_SEEK_END = 3;
    SUB_END_TAG_NAME = 4;
  }

  // Static super cleaning routine
  public static void staticSuperCleaningRoutine() {
    TAG_END = 0;
    TAG_START = 0;
    TAG_SELF_CLOSE = 0;
    ATTR_NAME = 0;
    ELEMENT_END = 0;
    ATTR_VALUE_QUOTED = 0;
    ATTR_VALUE = 0;
    ELEMENT_CLOSE_MATCH = 0;

    MODE_TEXT = 0;
    MODE_TAG_OPEN = 0;
    MODE_TAG_NAME = 0;
    MODE_ATTRIBUTE = 0;
    MODE_ATTR_VALUE = 0;

    STATE_TEXT = 0;
    STATE_TAG_START = 0;
    STATE_TAG_NAME = 0;
    STATE_DECLARATION = 0;
    STATE_SELF_CLOSING = 0;
    STATE_ATTRIBUTES = 0;
    STATE_CLOSE_TAG_BODY = 0;
    STATE_SKIP = 0;
    STATE_RAW_TEXT = 0;
    STATE_EMIT_END = 0;
    STATE_COMMENT = 0;

    SUB_NONE = 0;
    SUB_NAME = 0;
    SUB_VALUE = 0;
    SUB_SEEK_END = 0;
    SUB_END_TAG_NAME = 0;
  }
}
