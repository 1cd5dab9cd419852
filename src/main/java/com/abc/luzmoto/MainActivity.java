/*
 * Runs the app's single screen: it applies saved preferences and theme, shows two item lists in
 * tabs, and lets the user toggle notification-listener activation. Both lists and the load flags
 * are static, so a recreated activity reuses data that an earlier instance already loaded.
 * onCreate stops early if the first permission group is missing, and onRequestPermissionsResult
 * later finishes that setup. The second group and notification-listener access together decide
 * whether the toolbar switch may be on. The options menu opens dialogs for the interval, theme,
 * language and about information, and a bottom bar holds three buttons that share one click
 * listener.
 */
package com.abc.luzmoto;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ActivationSwitchListener;
import unnamed.AlternateItemComparator;
import unnamed.AppNameClickListener;
import unnamed.AppSettings;
import unnamed.AuthorClickListener;
import unnamed.BackPressedCallback;
import unnamed.BottomBarClickListener;
import unnamed.BottomBarLayoutListener;
import unnamed.IntervalCancelListener;
import unnamed.IntervalOkListener;
import unnamed.ItemAdapter;
import unnamed.ItemComparator;
import unnamed.LanguageCancelListener;
import unnamed.LanguageSelectListener;
import unnamed.LoadItemsTask;
import unnamed.NotificationHelper;
import unnamed.PermissionDenyListener;
import unnamed.PermissionDismissListener;
import unnamed.PermissionRequestListener;
import unnamed.SearchQueryListener;
import unnamed.SettingsResultCallback;
import unnamed.TabFlipperListener;
import unnamed.TestButtonListener;
import unnamed.ThemeClickListener;

public class MainActivity extends AppCompatActivity {

    // Atributos
    public final MainActivity activity = this;
    /**
     * Static so the lists outlive any one activity instance; setupLists falls back to a new empty
     * list when one is null, but sortLists passes both straight to Collections.sort, so both must
     * be set before sorting.
     */
    static public ArrayList listItems1, listItems2;
    static public Thread loadThread;
    /**
     * startLoading only ever sets this to false; onCreate restores from saved state only when it
     * is true, so a recreation during a load shows the progress screen again.
     */
    static public boolean loadFinished;
    /**
     * When true, startLoading returns at once, so no second load thread is started for an already
     * loaded process.
     */
    static public boolean dataLoaded;
    public ItemAdapter adapter1, adapter2;
    public LinearLayout progressLayout;
    public ConstraintLayout listsLayout;
    public RecyclerViewBarraIndices recyclerView1, recyclerView2;
    public TabLayout tabLayout;
    /**
     * Kept within -1 to 1 by the check in onCreate; sortLists picks the alternate comparator only
     * for 1, so 0 and -1 share ItemComparator.
     */
    public int sortOrder = 0;
    public boolean askedPermission = false;
    /**
     * checkPermissionGroup appends false each time it builds a permission dialog, so the list
     * grows by one entry per dialog shown.
     */
    public final ArrayList dialogStates = new ArrayList();
    public LayoutInflater inflater;
    public View[] bottomButtons;
    public TextView[] bottomLabels;
    public ActivityResultLauncher<Intent> intentLauncher;
    public SwitchCompat activationSwitch;

    @Override public final void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Siempre se asignan por primera vez
        AppSettings.preferences = getSharedPreferences("Preferencias", MODE_PRIVATE);
        // The static preferences field is assigned first because the theme index, sort order and
        // activation flag read below all come from it.
        AppSettings.apply(activity,-1);

        getOnBackPressedDispatcher().addCallback(new BackPressedCallback(this, true));

        // Defaults to theme 0 when nothing is saved; the value indexes AppSettings.themes
        // directly, so it must stay inside that array.
        AppSettings.themeIndex = AppSettings.preferences.getInt("tema",0);
        // setTheme has to run before setContentView so that the inflated views pick up the chosen
        // theme's attributes.
        activity.setTheme(AppSettings.themes[AppSettings.themeIndex]);

        setContentView(R.layout.activity_main);
        inflater = getLayoutInflater();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Registration must happen during onCreate, before the activity is started;
        // requestNotificationAccess launches the listener settings through this launcher, and
        // SettingsResultCallback receives the return.
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsResultCallback(this));

        findViewById(R.id.botonPrueba).setOnClickListener(new TestButtonListener(this));

        progressLayout = findViewById(R.id.progresoCarga);
        listsLayout = findViewById(R.id.layoutListas);

        // Se preparan los atributos de las pestañas
        tabLayout = findViewById(R.id.tabLayout);
        // Tabs are added in the same order as the flipper's children: tab 0 pairs with
        // recyclerView1 and tab 1 with recyclerView2, and the count labels below rely on that
        // order.
        TabLayout.Tab tab = tabLayout.newTab().setText(R.string.lista1);
        tabLayout.addTab(tab);
        tab = tabLayout.newTab().setText(R.string.lista2);
        tabLayout.addTab(tab);

        // RecyclerView
        recyclerView1 = findViewById(R.id.recyclerView1);
        recyclerView2 = findViewById(R.id.recyclerView2);
        recyclerView1.indexEnabled = true; // Habilita la visualización de la barra de índices, la cual muestra el rango de items en "su" RecyclerView
        recyclerView2.indexEnabled = true;

        // ViewFlipper
        // Para mostrar el RecyclerView associando a la pestaña seleccionada en cada momento
        ViewFlipper viewFlipper = findViewById(R.id.viewFlipperRV);
        // Keeps the flipper in step with the tab that is already selected before the listener
        // exists; after this, TabFlipperListener keeps the two in sync.
        viewFlipper.setDisplayedChild(tabLayout.getSelectedTabPosition());
        tabLayout.addOnTabSelectedListener(new TabFlipperListener(this,viewFlipper));

        // Se asigna el orden de los items (de las aplicaciones en este caso) según la configuración guardada
        sortOrder = AppSettings.preferences.getInt("tipoOrdenItems",0);
        // Any stored value outside -1 to 1 is reset to 0 and written back; for example, a stored 5
        // becomes 0 both here and in the preferences.
        if(sortOrder < -1 || sortOrder > 1){ // Comprobación y verificación por si ocurre algún error en el archivo de preferencias
            sortOrder = 0;
            AppSettings.preferences.edit().putInt("tipoOrdenItems",sortOrder).apply();
        }

        // If any permission in group 0 is missing, a dialog is shown and onCreate ends here
        // without loading, building the bottom bar or setting the switch; the result handler for
        // request code 0 performs those steps later.
        if(!checkPermissionGroup(0)) return; // Primer grupo de permisos

        // With saved state and a finished load, the lists are rebuilt from the static items.
        // Otherwise the loading screen is shown and startLoading decides whether a load is needed.
        if(savedInstanceState != null && loadFinished) {

            listsLayout.setVisibility(View.VISIBLE);     // Asegura visibilidad correcta
            progressLayout.setVisibility(View.INVISIBLE);

            // Each tab shows its label followed by the item count, so 42 items in the first list
            // gives the first label plus " (42)".
            if(listItems1 != null) tabLayout.getTabAt(0).setText(getString(R.string.lista1)+" ("+listItems1.size()+")");
            if(listItems2 != null) tabLayout.getTabAt(1).setText(getString(R.string.lista2)+" ("+listItems2.size()+")");

            tabLayout.selectTab(tabLayout.getTabAt(savedInstanceState.getInt("pestañaSeleccionada",0)),true); // Restaura la pestaña seleccionada
            // Both positions default to 0 when onSaveInstanceState could not store them, which
            // happens when the layout managers were still null.
            setupLists(savedInstanceState.getInt("posiciónLista1", 0),savedInstanceState.getInt("posiciónLista2",0));

        // Nueva instancia (desde cero)
        }else{

            progressLayout.setVisibility(View.VISIBLE);
            listsLayout.setVisibility(View.INVISIBLE);

            // On a fresh process this starts the background load; if the data is already loaded,
            // startLoading returns without starting a thread.
            startLoading();
        }

        // Reached only when group 0 is granted.
        buildBottomBar(); // Construye la barra inferior con los botones
        // The switch can be on only when group 1 is granted and the system lists
        // ServicioNotificacion as having listener access; in every other case it is forced off,
        // and the stored "activar" value is overwritten as well.
        if(checkPermissionGroup(1)) { // Segundo grupo de permisos, previo al acceso a la escucha de notificaciones

            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if(!notificationManager.isNotificationListenerAccessGranted(new ComponentName(getApplicationContext(), ServicioNotificacion.class))) setActivationState(false);
            else setActivationState(AppSettings.preferences.getBoolean("activar", false));
        }else setActivationState(false);
    }

    // Inflar el menú para, de este modo, implementar el widget que desencadena las barras de búsqueda
    @Override public final boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflador = getMenuInflater();
        inflador.inflate(R.menu.menu_main, menu);

        SearchView view = (SearchView) menu.findItem(R.id.Buscar).getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        view.setOnQueryTextListener(new SearchQueryListener(this));

        // activationSwitch stays null until the menu is inflated, which is why setActivationState
        // checks it; the next line copies the state that onCreate already decided onto the new
        // switch.
        activationSwitch = menu.findItem(R.id.ActivarBloqueo).getActionView().findViewById(R.id.botonActivar);
        setActivationState(AppSettings.activated);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public final void onDestroy(){

        super.onDestroy();

        // Se borra la notificación
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        // Removes the untagged notification with id 1 whenever this activity is destroyed,
        // including on a configuration change.
        notificationHelper.notificationManager.cancel(null, 1);
    }

    /**
     * Static so it can be called without a live instance's fields; both lists are sorted in place
     * with one shared comparator, and the flag only flips direction. For example, sortOrder 1 with
     * ascending false uses AlternateItemComparator in descending order.
     */
    public static void sortLists(MainActivity activity, int sortOrder, boolean ascending){

        Comparator comparator;

        if(sortOrder != 1) comparator = new ItemComparator(activity, ascending); // ascendente (por defecto) y descendente
        else comparator = new AlternateItemComparator(activity, ascending);

        Collections.sort(listItems1, comparator);
        Collections.sort(listItems2, comparator);
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.tiempoIntervalo){

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The picker works in seconds while the preference is kept in milliseconds; its bounds
            // limit the choice to 3 to 30 seconds.
            NumberPicker numberPicker = new NumberPicker(new ContextThemeWrapper(activity, R.style.TextoNumberPicker1));
            numberPicker.setMaxValue(30);
            numberPicker.setMinValue(3);
            layout.addView(numberPicker, params);
            // Integer division converts the stored milliseconds to seconds: the default 5000 shows
            // 5, and a stored 12500 shows 12.
            numberPicker.setValue(AppSettings.preferences.getInt("intervalo", 5000)/1000);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // IntervalOkListener receives the picker so it can read the chosen value when OK is
            // pressed.
            builder.setTitle(R.string.DialogoTiempoIntervaloTítulo).setView(layout).setPositiveButton(android.R.string.ok, new IntervalOkListener(this, numberPicker)).setNegativeButton(android.R.string.cancel, new IntervalCancelListener(this)).create().show();

        }else if(id == R.id.temas){

            String[] arrayTemas = getResources().getStringArray(R.array.Temas);
            final int[] atributos = {android.R.attr.windowBackground, android.R.attr.textColor};
            // Each theme's window background and text colour is read up front so that every list
            // entry can be drawn in its own theme's colours; white and black are used when an
            // attribute is absent.
            final int[] colorFondo = new int[arrayTemas.length];
            final int[] colorTexto = new int[arrayTemas.length];
            TypedArray typedArray = null;

            for(int i = 0; i < arrayTemas.length; i++){

                // A TypedArray must be recycled after use, so the one from the previous pass is
                // released before obtaining the next, and the last one is released after the loop.
                if(typedArray != null) typedArray.recycle(); // The previous theme's array is released
                // Uses the same index i on the theme titles and AppSettings.themes, so the themes
                // array needs at least as many entries as the title array.
                typedArray = getTheme().obtainStyledAttributes(AppSettings.themes[i], atributos);
                colorFondo[i] = typedArray.getColor(0, Color.WHITE);
                colorTexto[i] = typedArray.getColor(1, Color.BLACK);
            }

            if(typedArray != null) typedArray.recycle();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.temas));
            // The dialog is created before its items so that each ThemeClickListener can be given
            // this instance to close.
            AlertDialog dialogo = builder.create();

            ScrollView scrollView = new ScrollView(activity);
            scrollView.setPaddingRelative(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()), 0, 0);

            LinearLayout contenedorLista = new LinearLayout(activity);
            contenedorLista.setOrientation(LinearLayout.VERTICAL);
            contenedorLista.setBackgroundResource(android.R.color.black);

            for(int i = 0; i < arrayTemas.length; i++){

                final TextView textoItemTema = (TextView) getLayoutInflater().inflate(R.layout.item_spinner, null);
                textoItemTema.setText(arrayTemas[i]);
                textoItemTema.setTextColor(colorTexto[i]);

                StateListDrawable listDrawable = new StateListDrawable();
                ColorDrawable colorNormal = new ColorDrawable(colorFondo[i]);
                ColorDrawable colorCuandoPulsa = new ColorDrawable(colorFondo[i]);

                colorCuandoPulsa.setAlpha(50); // Equivale al 19'6% de la transparencia total
                // StateListDrawable uses the first state set that matches, so pressed and focused
                // come before the empty set, which matches every state and therefore has to be
                // last.
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, colorCuandoPulsa);
                listDrawable.addState(new int[]{android.R.attr.state_focused}, colorCuandoPulsa);
                listDrawable.addState(new int[]{}, colorNormal);

                textoItemTema.setBackground(listDrawable);

                // The listener receives the theme index i, which matches the position in both
                // AppSettings.themes and the title array.
                textoItemTema.setOnClickListener(new ThemeClickListener(this, i, dialogo));
                contenedorLista.addView(textoItemTema);
            }

            scrollView.addView(contenedorLista); // El LinearLayout es necesario para añadir verticalmente los elementos
            dialogo.setView(scrollView);

            dialogo.show();

        }else if(id == R.id.idioma){

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // AppSettings.languages supplies the entries, and LanguageSelectListener receives the
            // position that was tapped.
            builder.setTitle(R.string.DiálogoCambioIdiomaTítulo).setItems(AppSettings.languages, new LanguageSelectListener(this)).setNegativeButton(R.string.cancelar, new LanguageCancelListener(this)).show();

        }else if(id == R.id.acerca){

            AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
            View diseñoRelativo = inflater.inflate(R.layout.dialogo_version, null);
            TextView texto1 = diseñoRelativo.findViewById(R.id.texto1), texto2 = diseñoRelativo.findViewById(R.id.texto2), texto3 = diseñoRelativo.findViewById(R.id.texto3);

            dialogo.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_info)).setTitle(R.string.versión).setView(diseñoRelativo);
            // The dialog is built before the click listeners are attached so they can be handed
            // the instance they may need to close.
            AlertDialog dialog = dialogo.create();

            texto1.setText(getString(R.string.app_name) + "\n1.1.0 (4)\n");
            texto2.setText("Marta Lozano Vidal\n");
            texto3.setText("Marzo 2025\n");

            texto1.setOnClickListener(new AppNameClickListener(this,dialog));
            texto2.setOnClickListener(new AuthorClickListener(this,dialog));

            dialog.show();
        }

        return true;
    }

    // Comprabar cuándo se ha respondido a la solicitud de permisos
    @Override public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts the granted results; a request counts as fully granted only when this equals
        // permissions.length. An empty result, such as a cancelled request, gives 0 equal to 0 and
        // is treated as granted.
        int permisosOtorgados = 0;

        for (int resultado : grantResults) {
            if(resultado == PackageManager.PERMISSION_GRANTED) permisosOtorgados++;
        }

        if(requestCode == 0){

            // For example, if three permissions were requested and two granted, 2 differs from 3
            // and the app closes.
            if(permisosOtorgados == permissions.length) {

                progressLayout.setVisibility(View.VISIBLE);
                listsLayout.setVisibility(View.INVISIBLE);

                // Repeats the steps that onCreate skipped when it returned early for group 0.
                startLoading();
                buildBottomBar();

                // Checking group 1 here may show its own dialog, and the answer to that comes back
                // as request code 1.
                if(checkPermissionGroup(1)) {

                    if (AppSettings.preferences.getBoolean("activar", false)) {

                        // true means access is missing and the settings screen was opened, so the
                        // switch stays off until the user returns; false means access already
                        // exists, so the service can be started now.
                        if (requestNotificationAccess()) setActivationState(false);
                        else{ // El diálogo para pedir acceso no se genera y, estando la opción activada, se activa la detección

                            setActivationState(true); // Se activa el interruptor, es seguro que sea así
                            startService(new Intent(activity, ServicioNotificacion.class));
                        }

                    } else { // Si la opción establecida es "no activar"

                        // requestNotificationAccess still runs, so missing access sends the user
                        // to settings, but the switch ends up off on both paths.
                        if (requestNotificationAccess()) setActivationState(false);
                        else setActivationState(false); // Se establece que estará desactivado
                    }

                }else setActivationState(false);

            } else finishAffinity(); // Cierra todas las actividades del mismo grupo de tareas y sale de la aplicación

        }else if(requestCode == 1){

            // Same handling as the end of the request-code-0 path, for the second permission group
            // only.
            if(permisosOtorgados == permissions.length) {

                if (AppSettings.preferences.getBoolean("activar", false)) {

                    if (requestNotificationAccess()) setActivationState(false);
                    else{ // El diálogo para pedir acceso no se genera y, estando la opción activada, se activa la detección

                        setActivationState(true); // Se activa el interruptor, es seguro que sea así
                        startService(new Intent(activity, ServicioNotificacion.class));
                    }

                } else { // Si la opción establecida es "no activar"

                    if (requestNotificationAccess()) setActivationState(false);
                    else setActivationState(false); // Se establece que estará desactivado
                }

            }else setActivationState(false);
        }
    }

    // Sólo se preserva la pestaña seleccionada y la posición en el RecyclerView, nada más
    @Override public final void onSaveInstanceState(@NonNull Bundle save){

        super.onSaveInstanceState(save);

        save.putInt("pestañaSeleccionada", tabLayout.getSelectedTabPosition());

        // The layout managers stay null until setupLists runs, for example while data is still
        // loading, so a position is saved only if one exists.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView1.getLayoutManager();
        LinearLayoutManager linearLayoutManager2 = (LinearLayoutManager) recyclerView2.getLayoutManager();

        if(linearLayoutManager != null) save.putInt("posiciónLista1", linearLayoutManager.findFirstVisibleItemPosition());
        if(linearLayoutManager2 != null) save.putInt("posiciónLista2", linearLayoutManager2.findFirstVisibleItemPosition());
    }

    // Verificar acceso a las notificaciones
    public final boolean requestNotificationAccess() {

        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Returns true whenever listener access is missing, even when the settings screen cannot
        // be opened and the exception is caught; returns false only when access is already
        // granted.
        if(!notificationManager.isNotificationListenerAccessGranted(new ComponentName(getApplicationContext(), ServicioNotificacion.class))) {

            try{ // Encaminar al usuario al menú de la configuración de las notificaciones
                // The action string opens the system list of apps that have notification-listener
                // access.
                intentLauncher.launch(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }catch(ActivityNotFoundException exception){ // Ajuste no disponible en el dispositivo
            }

            return true;
        }

        return false;
    }

    public final void setActivationState(boolean activateState) {

        if(activationSwitch!= null) {
            // The listener is removed before setChecked so that the change made in code does not
            // fire ActivationSwitchListener, and it is attached again afterwards.
            activationSwitch.setOnCheckedChangeListener(null);
            activationSwitch.setChecked(activateState);
            activationSwitch.setOnCheckedChangeListener(new ActivationSwitchListener(this));
        }

        // Saved and mirrored into AppSettings.activated even when the switch does not exist yet,
        // so onCreateOptionsMenu can apply it later.
        AppSettings.preferences.edit().putBoolean("activar", activateState).apply(); // Se guarda
        AppSettings.activated = activateState;
    }

    // Verificar si un grupo de permisos han sido concedidos en su totalidad
    public final boolean checkPermissionGroup(int id){

        // An id outside the groups returns false without showing any dialog.
        if(id < 0 || id >= AppSettings.permissionGroups.length) return false;

        // All four string arrays are indexed by the group id, so each one needs an entry for every
        // permission group.
        String[] arrayTitulos = getResources().getStringArray(R.array.DiálogoPermisoTítulo);
        String[] arrayTextos = getResources().getStringArray(R.array.DiálogoPermisoTexto);
        String[] arrayBotones1 = getResources().getStringArray(R.array.DiálogoPermisoBotón1);
        String[] arrayBotones2 = getResources().getStringArray(R.array.DiálogoPermisoBotón2);
        ArrayList<String> permisos = new ArrayList<>();
        String[] grupo;

        for(int i = 0; i < AppSettings.permissionGroups[id].length; i++){

            // Only the permissions that are still missing are collected, so the dialog requests
            // just those and not the whole group.
            if(ContextCompat.checkSelfPermission(getApplicationContext(), AppSettings.permissionGroups[id][i]) != PackageManager.PERMISSION_GRANTED) permisos.add(AppSettings.permissionGroups[id][i]); // Permisos no concedidos
        }

        // When this array is empty, every permission is granted and the method returns true
        // without any dialog.
        grupo = permisos.toArray(new String[permisos.size()]);

        if(grupo.length > 0) {

            dialogStates.add(false); // Diálogo no visible
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View diseñoRelativo = inflater.inflate(R.layout.dialogo_texto, null);
            TextView texto = diseñoRelativo.findViewById(R.id.texto);
            texto.setText(arrayTextos[id]);

            // PermissionRequestListener is given the missing permissions and the group id; the
            // dismiss listener is also given the id.
            builder.setTitle(arrayTitulos[id]).setView(diseñoRelativo).setPositiveButton(arrayBotones1[id], new PermissionRequestListener(this,grupo,id)).setNegativeButton(arrayBotones2[id], new PermissionDenyListener(this)).setOnDismissListener(new PermissionDismissListener(this,id)).create().show();

            return false;

        } else return true; // todos los permisos concedidos
    }

    public final void buildBottomBar() {

        // These tags are the only thing the shared BottomBarClickListener receives to tell the
        // three buttons apart.
        String[] labels = {"DesactivarTodas", "ActivarTodas", "Ordenar"};
        int[] icons = {R.drawable.ic_deseleccionar_todo, R.drawable.ic_seleccionar_todo, R.drawable.ic_ordenar};
        int[] texts = {R.string.desactivarTodasApps, R.string.activarTodasApps, R.string.ordenar};

        LinearLayout myToolBar = findViewById(R.id.barra_inferior2);
        // Clearing first lets the method run more than once, as it does after the permission
        // result, without duplicating buttons.
        myToolBar.removeAllViews();

        bottomButtons = new View[3];
        BottomBarClickListener clickListener = new BottomBarClickListener(this);
        // A width of 0 with weight 1 splits the bar into three equal parts.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // This gives pixels per dp, with 160 dpi as the baseline. For example, 480 dpi gives 3 px.
        // The division truncates, so 240 dpi gives 1 px instead of 1.5.
        int padding = getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT; // Pixels a dp

        bottomLabels = new TextView[bottomButtons.length];

        for (int i = 0; i < bottomButtons.length; ++i) {

            bottomButtons[i] = inflater.inflate(R.layout.boton_barra_inferior, null);
            ((ImageView) bottomButtons[i].findViewById(R.id.iconoBoton)).setImageResource(icons[i]);
            bottomLabels[i] = bottomButtons[i].findViewById(R.id.textoBoton);
            bottomButtons[i].setPadding(padding, padding, padding, padding);
            bottomButtons[i].setTag(labels[i]); // Etiqueta interna
            bottomButtons[i].setOnClickListener(clickListener);
            myToolBar.addView(bottomButtons[i], param);
            bottomLabels[i].setText(texts[i]);
            // Each label scales its text between 1 and 20 sp in 1 sp steps so it fits its button.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bottomLabels[i], 1, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        // The listener is attached to the last label's observer and runs once the bar has been
        // laid out; adding it to an observer that is no longer alive would throw, hence the
        // isAlive check.
        ViewTreeObserver viewTreeObserver = bottomLabels[bottomLabels.length - 1].getViewTreeObserver();

        if (viewTreeObserver.isAlive()) { // Verificar si el ViewTreeObserver finalmente es válido

            viewTreeObserver.addOnGlobalLayoutListener(new BottomBarLayoutListener(this)); // Después de que el layout haya sido preparado
        }
    }

    public final void startLoading() {

        if(dataLoaded) return; // Ya cargadas

        // LoadItemsTask receives this activity, and the thread is also kept in the static field.
        loadThread = new Thread(new LoadItemsTask(this));

        // The flag is cleared before the thread starts, so a recreation during loading does not
        // treat the old lists as complete.
        loadFinished = false;
        loadThread.setPriority(Thread.MAX_PRIORITY); // Mayor prioridad
        loadThread.start();
    }

    // Crea los adaptadores de ambas listas y restaura la posición de cada una
    public final void setupLists(int pos1, int pos2) {

        // A null list is replaced only inside the adapter; the static field stays null.
        adapter1 = new ItemAdapter((listItems1 == null) ? new ArrayList<>() : listItems1);
        adapter2 = new ItemAdapter((listItems2 == null) ? new ArrayList<>() : listItems2);
        recyclerView1.setAdapter(adapter1);
        recyclerView2.setAdapter(adapter2);

        recyclerView1.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView2.setLayoutManager(new LinearLayoutManager(activity));

        // Scrolling is requested after the layout manager is set, because scrollToPosition passes
        // the request on to the layout manager.
        recyclerView1.scrollToPosition(pos1);
        recyclerView2.scrollToPosition(pos2);
    }
}
