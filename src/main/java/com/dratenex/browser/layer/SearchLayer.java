/*
 * A vertical search panel that combines an input box, a sideways strip of saved search words and a
 * list of suggestions, and hands what the user picks to a SearchListener. Every change to the
 * box's text runs through queryWatcher, which hides state for empty text, stores the
 * scheme-completed address for text that parseQuery judges to be an address, and reloads saved
 * words and suggestions from DBModel.SearchModel for plain words. ResultAdapter draws the
 * saved-word strip as an optional first row, followed by the suggestion rows, so historyShown and
 * suggestions together fix its row positions. HistoryAdapter's edit mode, which shows delete
 * buttons, is switched on by a long press and switched off by searching, dismissing or the back
 * key. The engine menu is a popup whose choice is written back to Settings.
 */
package com.dratenex.browser.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.DBModel;
import com.dratenex.browser.affairs.SearchEngine;
import com.dratenex.browser.affairs.Settings;

import app.theme.ThemeManager;
import app.util.CommonUtil;

import com.dratenex.browser.entities.SearchEntity;
import com.dratenex.browser.entities.SearchWordEntity;

import com.dratenex.browser.utils.ArrowBoundDrawable;
import com.dratenex.browser.utils.GlideUtils;

import belderio.CL;
import belderio.CLActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchLayer extends LinearLayout
{
  /**
   * Store of saved search words, read by loadSuggestions and written on searches and deletions.
   */
  private DBModel.SearchModel searchModel = new DBModel.SearchModel();
  /**
   * The constructors cast the hosting context to this type, so the view must be inflated inside a
   * CLActivity or the cast throws ClassCastException.
   */
  private CLActivity activity;

  private LinearLayout searchContainer;
  private ImageView searchIcon;
  private EditText searchEdit;
  private RecyclerView resultList;
  private ImageView clearButton;
  private ImageView searchButton;
  private ResultAdapter resultAdapter;
  private HistoryAdapter historyAdapter;
  private StaggeredGridLayoutManager historyLayoutManager;
  private RecyclerView historyList;
  private ResultItemDecoration historyDecoration;
  private DividerItemDecoration dividerDecoration;
  private View leftDivider;
  private View bottomDivider;

  /**
   * Text the search button acts on: the raw text for plain words, or the scheme-completed address
   * once queryWatcher recognises an address.
   */
  private String query = "";
  /**
   * Engine that turns plain words into a search URL; it is loaded from Settings in initViews and
   * replaced by setSearcher.
   */
  private SearchEngine engine;
  /**
   * Suggestion entities shown after the optional history row; null means none, and
   * onAttachedToWindow resets it to null.
   */
  private ArrayList suggestions;
  /**
   * Saved words for the current query, replaced on each loadSuggestions; the decoration and the
   * holders find items in it with indexOf.
   */
  private ArrayList historyWords;
  private SearchListener listener;
  private View menuView;
  private ArrowBoundDrawable menuBackground;
  private PopupWindow menuPopup;

  /**
   * Whether ResultAdapter reserves position 0 for the history strip; every position mapping in
   * ResultAdapter depends on it.
   */
  private boolean historyShown = false;

  /**
   * Set when back is pressed and consumed when it is released, so a release whose press went
   * elsewhere only hides the keyboard.
   */
  private boolean backKeyDown;

  /**
   * True when the current text is plain words, so the search button builds an engine URL and saves
   * the words; false when the text is an address that is opened as it is.
   */
  private boolean plainSearch = false;

  /**
   * Receiver of the panel's two outcomes: a URL to open, or a request to close the panel.
   */
  public interface SearchListener
  {
    public void onSearch(String url);
    public void onDismiss();
  }

  /**
   * Holder for ResultAdapter's row 0; it wraps the shared historyList view rather than an inflated
   * layout.
   */
  private class HeaderHolder extends RecyclerView.ViewHolder
  {
    public HeaderHolder(View itemView)
    {
      super(itemView);
    }
  }

  /**
   * One saved word in the history strip, with a delete button that is visible only in edit mode.
   */
  private class HistoryHolder extends RecyclerView.ViewHolder
  {
    private SearchWordEntity word;
    private ImageView deleteButton;
    private TextView contentView;

    public HistoryHolder(LinearLayout layout)
    {
      super(layout);
      this.deleteButton = layout.findViewById(R.id.search_word_del);
      deleteButton.setOnClickListener(this.deleteListener);
      this.contentView = layout.findViewById(R.id.search_word_content);
      contentView.setOnClickListener(this.contentClickListener);
      contentView.setLongClickable(true);
      contentView.setOnLongClickListener(this.longClickListener);
    }

    /**
     * Delete-button visibility is reset from the adapter's edit mode on each bind, which is how
     * notifyDataSetChanged after a toggle shows or hides the button on every word.
     */
    public void bind(SearchWordEntity word)
    {
      this.word = word;
      this.contentView.setText(word.word);
      if(historyAdapter.isEditMode())
        this.deleteButton.setVisibility(View.VISIBLE);
      else
        this.deleteButton.setVisibility(View.GONE);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if(HistoryHolder.this.word != null)
        {
          // The row is removed from storage first; the list and the view change only when the
          // model reports true, so a null or false result leaves the word shown.
          Boolean ret = searchModel.delete(HistoryHolder.this.word.id);
          if(ret != null && ret.booleanValue() == true)
          {
            //不再显示此历史记录
            historyAdapter.notifyItemRemoved(historyWords.indexOf(word));
            // This follows notifyItemRemoved, whose index was read while the word was still in the
            // list; swapping the two lines would make indexOf return -1.
            historyWords.remove(word);
          }
        }
      }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        // A long press on any word flips edit mode for the whole strip, and notifyDataSetChanged
        // rebinds every holder so each bind updates its delete button.
        historyAdapter.setEditMode(!historyAdapter.isEditMode());
        historyAdapter.notifyDataSetChanged();

        // Returning true consumes the long press, so the plain click on the word does not fire as
        // well.
        return true;
      }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        //将该词写入搜索记录
        searchModel.insert(HistoryHolder.this.word.word);

        //当搜索记录在编辑时（删除模式），点选后直接退出该模式
        if(listener != null)
        {
          historyAdapter.setEditMode(false);
          // The saved word is turned into a URL by the current engine, so choosing another engine
          // first changes where a saved word is searched. The word is written to searchModel above
          // even when no listener is set.
          listener.onSearch(engine.getUrl(HistoryHolder.this.word.word));
        }
      }
    };
  }

  /**
   * Spacing for the words in the horizontal strip: a wider margin on the leading side of the first
   * column only, mirrored on tablets.
   */
  private class ResultItemDecoration extends RecyclerView.ItemDecoration
  {
    private int sideSpacing   = CL.DipToPix(SearchLayer.this.activity, 10);//宫格在水平方向上的间距
    private int verticalSpacing   = CL.DipToPix(SearchLayer.this.activity, 4);

    public ResultItemDecoration()
    {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
      // The decoration is attached only to historyList, whose holders are all HistoryHolder, so
      // the cast holds; a null holder or word gets only the vertical spacing.
      HistoryHolder holder = (HistoryHolder)parent.findContainingViewHolder(view);
      if(holder != null && historyWords != null && holder.word != null)
      {
        //position of the word in the history list
        int index = historyWords.indexOf(holder.word);
        // Worked example: on a phone with span count 2, the words at index 0 and 1 sit in the two
        // rows of the first column, so both get a 15dp left margin; with span count 1 only index 0
        // does. Every word gets 10dp on the right.
        if(!SearchLayer.this.activity.isTablet())
        {
          if(index == 0)
            outRect.left = CL.DipToPix(SearchLayer.this.activity, 15);
          else if(index == 1 && historyLayoutManager.getSpanCount() == 2)
            outRect.left = CL.DipToPix(SearchLayer.this.activity, 15);

          outRect.right = this.sideSpacing;
        }
        else
        {
          // On tablets the sides swap: the 15dp margin goes on the right of the first column and
          // 10dp on the left of every word.
          if(index == 0)
            outRect.right = CL.DipToPix(SearchLayer.this.activity, 15);
          else if(index == 1 && historyLayoutManager.getSpanCount() == 2)
            outRect.right = CL.DipToPix(SearchLayer.this.activity, 15);

          outRect.left = this.sideSpacing;
        }
      }

      // The 4dp top and bottom spacing is applied to every item, including one whose holder could
      // not be found.
      outRect.bottom = outRect.top = verticalSpacing;
    }


  }

  /**
   * Suggestion row: tapping the row opens its URL, while the edit button copies the URL into the
   * box to be edited.
   */
  private class ResultHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout itemLayout;
    public ImageView iconView;
    public TextView titleView;
    public TextView urlView;
    public ImageView editUrlButton;
    public SearchEntity result;

    public ResultHolder(View view)
    {
      super(view);
      itemLayout = (LinearLayout)view;
      iconView = itemLayout.findViewById(R.id.search_item_icon);
      titleView = itemLayout.findViewById(R.id.search_item_title);
      urlView = itemLayout.findViewById(R.id.search_item_url);
      editUrlButton = itemLayout.findViewById(R.id.search_item_edit_url);

      itemLayout.setOnClickListener(openListener);
      editUrlButton.setOnClickListener(editListener);
    }

    private void applyTheme()
    {
      ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());
      itemLayout.setBackgroundResource(style.searchListItemBackground);

      titleView.setTextColor(style.titleTextColor);

      urlView.setTextColor(style.subtitleTextColor);
    }

    public void bind(SearchEntity result)
    {
      this.result = result;
      // The icon is loaded through GlideUtils from the entity's thumb field.
      GlideUtils.LoadQuickIcon(SearchLayer.this.activity, this.result.thumb, iconView);
      titleView.setText(this.result.title);
      urlView.setText(this.result.url);
      applyTheme(); //结果集更新以后重新设定主题的背景与文字颜色
    }

    private View.OnClickListener openListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if(listener != null)
        {
          historyAdapter.setEditMode(false);
          // A suggestion carries a ready URL, so it is passed on without the engine, and unlike a
          // history tap nothing is written to searchModel.
          listener.onSearch(ResultHolder.this.result.url);
        }
      }
    };

    private View.OnClickListener editListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        //在搜索结果上点击edit按钮，并不执行搜索操作。只是将该结果的url填入
        //地址栏中，等待用户编辑。同时历史搜索记录的内容被清空。
        historyWords.clear();
        // Setting the text fires queryWatcher, which parses the URL again; text it recognises as
        // an address hides the history row and stores the scheme-completed address in query.
        searchEdit.setText(ResultHolder.this.result.url);
        // Puts the cursor after the last character, so typing carries on from the end of the URL.
        searchEdit.setSelection(ResultHolder.this.result.url.length());
      }
    };
  }

  /**
   * Rows of the panel: when historyShown is true, position 0 is the history strip and later
   * positions map to suggestions at position minus one; otherwise positions map straight to
   * suggestions.
   */
  private class ResultAdapter extends RecyclerView.Adapter
  {
    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    public int getItemViewType(int position)
    {
      if(historyShown && position == 0)
        return 0;  //one RecyclerView to render search history

      //one or more results of search suggestions
      return 1;
    }

    @Override
    public int getItemCount()
    {
      // Example: history shown with 3 suggestions gives 4 rows; no history and null suggestions
      // gives 0.
      int c = 0;
      if(historyShown)
        c++;
      if(suggestions != null)
        c+= suggestions.size();
      return c;
    }

    public HeaderHolder createHeaderHolder()
    {
      // The header reuses the historyList built in initViews, so its adapter, layout manager and
      // decoration come with it.
      return new HeaderHolder(historyList);
    }

    public ResultHolder createResultHolder(ViewGroup parent)
    {
      LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(SearchLayer.this.activity).inflate(R.layout.search_result_item, parent, false);
      ResultHolder holder = new ResultHolder(itemLayout);
      return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      if(viewType == 0)
        return createHeaderHolder();

      return createResultHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      // Binding the header only refreshes the nested strip; its words come from historyWords, not
      // from this adapter.
      if(getItemViewType(position) == 0)
      {
        //This is a RecyclerView for search history. Refresh its content.
        historyAdapter.notifyDataSetChanged();
        return;
      }
      // Example: with history shown, position 2 binds suggestions[1]; without it, position 2 binds
      // suggestions[2].
      int index = position;
      if(historyShown)
        index --;
      ResultHolder h = (ResultHolder)holder;
      h.bind((SearchEntity)SearchLayer.this.suggestions.get(index));
    }
  }

  private class HistoryAdapter extends RecyclerView.Adapter
  {
    /**
     * True while delete buttons are shown; setEditMode only changes the flag, so callers must call
     * notifyDataSetChanged before the holders show the change.
     */
    private boolean editMode = false;

    public boolean isEditMode()
    {
      return editMode;
    }

    public void setEditMode(boolean enabled)
    {
      editMode = enabled;
    }

    private HistoryHolder createHolder()
    {
      LinearLayout item = (LinearLayout)LayoutInflater.from(SearchLayer.this.activity).inflate(R.layout.search_word_item, null);
      HistoryHolder holder = new HistoryHolder(item);
      return holder;
    }

    public void bindHolder(HistoryHolder holder, int index)
    {
      SearchWordEntity w = (SearchWordEntity)SearchLayer.this.historyWords.get(index);
      holder.bind(w);
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
      return createHolder();
    }

    @Override
    public int getItemCount()
    {
      // historyWords is null until loadSuggestions first runs, so the strip is empty before the
      // first query.
      if(SearchLayer.this.historyWords == null)
        return 0;
      return SearchLayer.this.historyWords.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index)
    {
      bindHolder((HistoryHolder)holder, index);
    }
  }


  /**
   * Both constructors serve XML inflation, require a CLActivity context and build every child view
   * at once through initViews.
   */
  public SearchLayer(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    this.activity = (CLActivity)context;
    initViews();
  }

  public SearchLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.activity = (CLActivity)context;
    initViews();
  }

  public void setListener(SearchListener listener)
  {
    this.listener = listener;
  }

  /**
   * Setting the text goes through queryWatcher just like typing, so the buttons, query and lists
   * follow the new URL.
   */
  public void setUrl(String url)
  {
    this.searchEdit.setText(url);
  }

  /**
   * The keyboard follows the edit box's focus: it is shown when focus arrives and hidden when
   * focus leaves.
   */
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
  {
    @Override
    public void onFocusChange(View view, boolean focused)
    {
      if (focused)
        showKeyboard(view);
      else
        hideKeyboard(view);
    }
  };

  /**
   * Action for the search button and the keyboard's done key. Text that is not blank starts a
   * search; blank text leaves edit mode and asks the listener to close the panel. Nothing happens
   * without a listener.
   */
  private View.OnClickListener searchClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (SearchLayer.this.listener != null)
      {
        // Text made only of spaces counts as blank, so it closes the panel instead of searching.
        if (SearchLayer.this.query != null
            && !SearchLayer.this.query.isEmpty()
            && !SearchLayer.this.query.trim().equals(""))
        {
          // plainSearch holds the result of queryWatcher's last parse; plain words are saved to
          // history and wrapped into the engine's URL.
          if (plainSearch)
          {
            searchModel.insert(query);
            SearchLayer.this.listener.onSearch(SearchLayer.this.engine.getUrl(SearchLayer.this.query));
          }
          else
          {
            //直接访问解析出的URL
            SearchLayer.this.listener.onSearch(SearchLayer.this.query);
          }
        }
        else
        {
          // Edit mode is cleared here so the strip looks normal when the panel is shown again.
          if (historyAdapter.isEditMode())
          {
            historyAdapter.setEditMode(false);
            historyAdapter.notifyDataSetChanged();
          }

          //关闭search UI
          SearchLayer.this.listener.onDismiss();
        }
      }
    }
  };

  /**
   * All the work happens in onTextChanged, so every setText call (setUrl, the clear button, a
   * suggestion's edit button) follows the same path as typing.
   */
  private TextWatcher queryWatcher = new TextWatcher()
  {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence q, int i, int i1, int i2)
    {
      // For empty text the clear button is hidden, saved words are reloaded with a null query,
      // query is reset, and the close icon shows that the button will dismiss the panel.
      if (q.length() == 0)
      {
        SearchLayer.this.clearButton.setVisibility(View.GONE);
        loadSuggestions(null);
        SearchLayer.this.query = "";
        SearchLayer.this.searchButton.setImageResource(R.mipmap.icon_search_close);

        return;
      }
      else
      {
        if (SearchLayer.this.clearButton.getVisibility() != View.VISIBLE)
          SearchLayer.this.clearButton.setVisibility(View.VISIBLE);
      }

      // query first takes the raw text; only the address branch below replaces it with the
      // scheme-completed form.
      SearchLayer.this.query = q.toString();

      Map aResult = parseQuery(query);
      if (aResult == null)
      {
        return;
      }
      String trimedURL = (String)aResult.get("url");
      boolean isBasicSearch = ((String)aResult.get("search")).equals("0");

      if (isBasicSearch == true)
      {
        plainSearch = true;

        SearchLayer.this.searchButton.setImageResource(R.mipmap.icon_search_search);
        // The history row is switched on before loading; loadSuggestions hides it again if the
        // model returns no words.
        if (!historyShown)
        {
          historyShown = true;
          historyAdapter.notifyDataSetChanged();
        }
        // Saved words and suggestions are reloaded for the raw text on each keystroke.
        loadSuggestions(SearchLayer.this.query);
      }
      else
      {
        plainSearch = false;

        SearchLayer.this.searchButton.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
        // An address hides the history row but keeps the old suggestions; notifying the result
        // adapter drops row 0.
        if (historyShown)
          historyShown = false;
        resultAdapter.notifyDataSetChanged();

        // The search button then opens this address directly.
        SearchLayer.this.query = trimedURL;
      }
    }

    @Override
    public void afterTextChanged(Editable text)
    {
    }
  };

  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
  {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
    {
      // Only the done action, which initViews sets as the IME option, is handled; it reuses the
      // search button's click handling.
      if (actionId == EditorInfo.IME_ACTION_DONE)
      {
        SearchLayer.this.searchClickListener.onClick(SearchLayer.this.searchButton);

        return true;
      }

      return false;
    }
  };

  private View.OnClickListener searchIconClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // Tapping the engine icon focuses the panel and opens the engine menu.
      SearchLayer.this.requestFocus();
      showMenuPopup();
    }
  };

  private View.OnClickListener engineClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // Menu items are told apart by view id; an unmatched id leaves the engine as it was, but the
      // popup still closes below.
      if (view.getId() == R.id.searcher_qwant)
        setSearcher(SearchEngine.Qwant);
      else if (view.getId() == R.id.searcher_startpage)
        setSearcher(SearchEngine.Startpage);
      else if (view.getId() == R.id.searcher_yandex)
        setSearcher(SearchEngine.Yandex);
      else if (view.getId() == R.id.searcher_ask)
        setSearcher(SearchEngine.Ask);
      else if (view.getId() == R.id.searcher_bing)
        setSearcher(SearchEngine.Bing);
      else if (view.getId() == R.id.searcher_yahoo)
        setSearcher(SearchEngine.Yahoo);
      else if (view.getId() == R.id.searcher_baidu)
        setSearcher(SearchEngine.Baidu);
      else if (view.getId() == R.id.searcher_duckduckgo)
        setSearcher(SearchEngine.Duckduckgo);
      else if (view.getId() == R.id.searcher_google)
        setSearcher(SearchEngine.Google);

      if (menuPopup != null && menuPopup.isShowing())
        menuPopup.dismiss();
    }
  };

  private View.OnClickListener clearClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // Clearing the text triggers queryWatcher's empty-text branch, which resets the rest of the
      // panel.
      SearchLayer.this.searchEdit.setText("");
    }
  };

  /**
   * Builds the panel once for each constructor call: it inflates search_layer, wires the edit box
   * and buttons, creates the history strip in code, sets up the suggestion list, fills the engine
   * menu and loads the saved engine. applyTheme runs last because it uses the dividers, menu and
   * decoration created before it.
   */
  private void initViews()
  {
    CL.CLOGI("Robin SearchLayer ====> 1");

    // Turning off motion splitting keeps a multi-touch gesture inside one child.
    this.setMotionEventSplittingEnabled(false);
    this.setOrientation(LinearLayout.VERTICAL);
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
    this.setClickable(true);
    LayoutInflater.from(activity).inflate(R.layout.search_layer, this);

    searchContainer = findViewById(R.id.search_container);

    this.searchIcon = findViewById(R.id.search_icon);
    searchIcon.setOnClickListener(this.searchIconClickListener);
    this.searchEdit = findViewById(R.id.search_edit);
    // Focus selects all the text, so typing replaces an address put there by setUrl.
    this.searchEdit.setSelectAllOnFocus(true);


    this.searchEdit.setIncludeFontPadding(false);
    // The done action sends the enter key to editorActionListener, and the no-extract flag stops
    // the full-screen landscape editor from covering the panel.
    this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    this.searchEdit.setOnFocusChangeListener(this.focusListener);
    this.searchEdit.addTextChangedListener(this.queryWatcher);
    this.searchEdit.setOnEditorActionListener(this.editorActionListener);

    //search_clear (X) button status
    this.clearButton = findViewById(R.id.search_clear);
    this.clearButton.setOnClickListener(this.clearClickListener);
    // The clear button stays hidden until there is text; queryWatcher switches it.
    this.clearButton.setVisibility(View.GONE);

    //search_search (arrow) button
    this.searchButton = findViewById(R.id.search_search);
    this.searchButton.setOnClickListener(this.searchClickListener);

    // The history strip is not in the layout XML; it becomes row 0 of resultList through
    // HeaderHolder.
    this.historyList = new RecyclerView(activity);
    historyList.setMotionEventSplittingEnabled(false);
    // The strip starts as one horizontally scrolling row; loadSuggestions switches it to two rows
    // when there are 20 or more saved words.
    historyLayoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
    this.historyList.setLayoutManager(this.historyLayoutManager);

    this.historyDecoration = new ResultItemDecoration();
    this.historyList.addItemDecoration(this.historyDecoration);
    this.historyList.setPadding(0, CL.DipToPix(this.activity, 1), 0, CL.DipToPix(this.activity, 6));
    this.historyAdapter = new HistoryAdapter();
    historyList.setAdapter(this.historyAdapter);

    this.resultList = findViewById(R.id.search_list);
    this.resultList.setFocusable(true);
    this.resultList.setFocusableInTouchMode(true);
    this.resultList.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        // Taking focus away from the edit box on touch makes focusListener hide the keyboard while
        // the list scrolls; returning false lets the list still handle the touch.
        view.requestFocus(); // the list takes over the touch event.

        return false;
      }
    });
    this.dividerDecoration = new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL);
    this.resultList.addItemDecoration(this.dividerDecoration);

    this.resultList.setLayoutManager(new LinearLayoutManager(activity));
    resultAdapter = new ResultAdapter();
    this.resultList.setAdapter(resultAdapter);

    // The menu view is inflated once and reused by each new PopupWindow that showMenuPopup
    // creates.
    menuView = LayoutInflater.from(activity).inflate(R.layout.popmenu_searcher_list, null);

    LinearLayout searcher = menuView.findViewById(R.id.searcher_google);
    bindEngineItem(searcher, SearchEngine.Google);

    searcher = menuView.findViewById(R.id.searcher_yahoo);
    bindEngineItem(searcher, SearchEngine.Yahoo);

    searcher = menuView.findViewById(R.id.searcher_baidu);
    bindEngineItem(searcher, SearchEngine.Baidu);

    searcher = menuView.findViewById(R.id.searcher_bing);
    bindEngineItem(searcher, SearchEngine.Bing);

    searcher = menuView.findViewById(R.id.searcher_duckduckgo);
    bindEngineItem(searcher, SearchEngine.Duckduckgo);

    bindEngineItem(menuView.findViewById(R.id.searcher_startpage), SearchEngine.Startpage);

    searcher = menuView.findViewById(R.id.searcher_ask);
    bindEngineItem(searcher, SearchEngine.Ask);

    searcher = menuView.findViewById(R.id.searcher_yandex);
    bindEngineItem(searcher, SearchEngine.Yandex);

    searcher = menuView.findViewById(R.id.searcher_qwant);
    bindEngineItem(searcher, SearchEngine.Qwant);

    menuBackground = new ArrowBoundDrawable(this.activity);
    menuView.setBackground(this.menuBackground);

    // The engine code saved in Settings chooses the first engine, and its icon is shown on the
    // search icon.
    engine = SearchEngine.GetSearcher(Settings.GetSearchEngin());
    searchIcon.setImageResource(engine.getResID());

    bottomDivider = (View) this.findViewById(R.id.search_bottom_div);
    leftDivider = (View) this.findViewById(R.id.search_left_div);

    applyTheme();

    CL.CLOGI("Robin SearchLayer ====> 2");
  }

  /**
   * Each menu item must have an ImageView as child 0 and a TextView as child 1, or these casts
   * throw ClassCastException.
   */
  private void bindEngineItem(LinearLayout item, SearchEngine searcher)
  {
    item.setOnClickListener(this.engineClickListener);
    ImageView icon = (ImageView)item.getChildAt(0);
    TextView title = (TextView)item.getChildAt(1);

    icon.setImageResource(searcher.getResID());
    title.setText(searcher.getName());
  }

  /**
   * Changes the engine for this panel and saves its code, so the next panel that is built reads it
   * back in initViews.
   */
  private void setSearcher(SearchEngine searcher)
  {
    engine = searcher;
    this.searchIcon.setImageResource(engine.getResID());

    //设置为默认的搜索引擎
    Settings.SetSearchEngin(engine.getCode());
  }

  private void loadSuggestions(String query)
  {
    // One model call returns both lists: element 0 is the saved-word list and element 1 the
    // suggestion list.
    Object aResult[] = searchModel.getAllWord(query);
    this.historyWords = (ArrayList)aResult[0];
    // An empty word list hides the history row; a non-empty one shows it and picks the span count.
    if(this.historyWords.size() == 0)
    {
      if(historyShown)
        historyShown = false;
    }
    else
    {
      if(!historyShown)
        historyShown = true;

      int cols = this.historyLayoutManager.getSpanCount();
      // Example: 19 saved words keep one row, and 20 or more use two rows, which also changes
      // which words ResultItemDecoration gives the wide margin.
      if(this.historyWords.size() < 20)
      {
        if(cols != 1)
          this.historyLayoutManager.setSpanCount(1);
      }
      else
      {
        if(cols != 2)
          this.historyLayoutManager.setSpanCount(2);
      }
      this.historyAdapter.notifyDataSetChanged();
    }

    // Suggestions are replaced only by a non-empty list; a null or empty element 1 keeps the
    // previous suggestions.
    if(aResult[1] != null && ((ArrayList)aResult[1]).size() > 0)
      this.suggestions = (ArrayList)aResult[1];

    // The outer list is refreshed after historyShown and suggestions are settled, so its row count
    // and positions agree.
    resultAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Back is handled on release, in order: first leave edit mode, else close the engine menu,
    // else dismiss the panel. The press is only recorded and still goes to the default handling;
    // the release is consumed here.
    int keyEvent = event.getKeyCode();

    if (keyEvent == KeyEvent.KEYCODE_BACK)
    {
      if (event.getAction() == KeyEvent.ACTION_DOWN)
      {
        backKeyDown = true;
      }
      else if (event.getAction() == KeyEvent.ACTION_UP)
      {
        if (backKeyDown)
        {
          backKeyDown = false;
          if(historyAdapter.isEditMode())
          {
            historyAdapter.setEditMode(false);
            historyAdapter.notifyDataSetChanged();
          }
          else
          {
            if (menuPopup != null && menuPopup.isShowing())
              menuPopup.dismiss();
            else
              dismissSearch();
          }
        }
        else
        {
          //Only hide the keyboard
          hideKeyboard(searchEdit);
        }

        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * Leaves edit mode without refreshing the strip, then asks the listener to close the panel.
   */
  private void dismissSearch()
  {
    historyAdapter.setEditMode(false);
    if(SearchLayer.this.listener != null)
      SearchLayer.this.listener.onDismiss();
  }

  private void showKeyboard(View view)
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if(imm != null)
      imm.showSoftInput(view, 0);
  }

  private void hideKeyboard(View view)
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hiding uses the view's window token, so the view has to be attached to a window.
    if(imm != null)
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Tells an address from words to search. "search" is "0" for plain words and "1" for an address,
   * and "url" then holds the address with its scheme ("example.com" gives "http://example.com").
   * Text with a blank inside is never an address; text with an http(s) scheme always is.
   */
  private static Map<String, String> parseQuery(String text)
  {
    Map<String, String> result = new HashMap<>();
    String trimmed = text.trim();
    if(trimmed.matches("(?i)https?://\\S+") || CommonUtil.isWebUrl(trimmed))
    {
      result.put("search", "1");
      result.put("url", CommonUtil.ensureHttpScheme(trimmed));
    }
    else
    {
      result.put("search", "0");
      result.put("url", trimmed);
    }
    return result;
  }

  /**
   * Reads the saved theme and paints the panel, edit text, dividers, menu and buttons; the
   * suggestion rows repaint themselves when notifyDataSetChanged rebinds them.
   */
  public void applyTheme()
  {
    CL.CLOGI("Robin onTheme ====> 1");

    ThemeManager.ThemeStyle style = ThemeManager.styleFor(ThemeManager.getSavedTheme());

    this.setBackgroundColor(style.backgroundColor);

    this.searchEdit.setTextColor(style.editTextColor);

    this.dividerDecoration.setDrawable(this.activity.getResources().getDrawable(style.dividerDrawable));

    resultAdapter.notifyDataSetChanged();

    this.menuBackground.setColor(style.menuBackgroundColor, style.menuBorderColor);

    this.clearButton.setBackgroundResource(style.buttonBackground);

    this.searchButton.setBackgroundResource(style.buttonBackground);

    this.bottomDivider.setBackgroundColor(style.dividerColor);

    this.leftDivider.setBackgroundColor(style.dividerColor);

    ViewGroup container = menuView.findViewById(R.id.container);
    if(container != null)
    {
      for(int i = 0; i < container.getChildCount(); i++)
      {
        // Menu children whose height is exactly 1 pixel are treated as divider lines and get the
        // divider colour; every other child gets the item background.
        if(container.getChildAt(i).getLayoutParams().height == 1)
        {
          container.getChildAt(i).setBackgroundColor(style.menuDividerColor);
        }
        else
        {
          container.getChildAt(i).setBackgroundResource(style.searchListItemBackground);
        }
      }
    }

    CL.CLOGI("Robin onTheme ====> 2");
  }

  public void showMenuPopup()
  {
    CL.CLOGI("Robin showMenuPopwindow ====> 1");

    // A new popup is created on each call around the same menuView. It is not focusable, so the
    // edit box keeps focus, and a touch outside closes it.
    menuPopup = new PopupWindow(menuView,
                                    CL.DipToPix(activity, 170),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
    menuPopup.setAnimationStyle(R.style.popwindow_scale_from_left_top);
    //界面中的button点选有效
    menuPopup.setTouchable(true);
    menuPopup.setFocusable(false);
    //点选PopupWindow以外的部分，让PopupWindow自动关闭
    menuPopup.setOutsideTouchable(true);
    menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    int[] location = new int[2];
    this.searchIcon.getLocationOnScreen(location);

    // On phones the popup drops below the icon with its arrow set 24dp in. Example: a 48px icon
    // with a 72px arrow offset (24dp at density 3) gives an x offset of 24 - 72 = -48, which puts
    // the arrow under the icon's centre.
    if (!this.activity.isTablet())
    {
      this.menuBackground.setDirection(ArrowBoundDrawable.Direction.TOP, true);
      this.menuBackground.setTriangleOffset(CL.DipToPix(this.activity, 24));

      menuPopup.showAsDropDown(this.searchIcon,
                               this.searchIcon.getWidth() / 2 - this.menuBackground.getTriangleOffset(),
                               CL.DipToPix(this.activity, 6));
    }
    else
    {
      // On tablets the arrow offset is 0, and the popup is pinned to the right edge just below the
      // icon's bottom on screen.
      this.menuBackground.setDirection(ArrowBoundDrawable.Direction.TOP, false);
      this.searchIcon.getWidth();
      this.menuBackground.setTriangleOffset(0);
      this.menuBackground.getTriangleOffset();

      menuPopup.showAtLocation(this.searchIcon,
                               Gravity.RIGHT | Gravity.TOP,
                               0,
                               location[1] + this.searchIcon.getHeight());
    }

    CL.CLOGI("Robin showMenuPopwindow ====> 2");
  }

  @Override
  protected void onAttachedToWindow()
  {
    // Every attach clears the old suggestions, and the delayed focus request then opens the
    // keyboard through focusListener.
    super.onAttachedToWindow();

    this.suggestions = null;
    resultAdapter.notifyDataSetChanged();

    //稍作延时后让输入框获得焦点
    searchEdit.postDelayed(new Runnable() {
      @Override
      public void run() {
        searchEdit.requestFocus();
      }
    }, 60);
  }
}
