// Run by the post body's WebView once the page has loaded: init(loadImages, ...).
// In data-save mode (loadImages false) an image placeholder shows its image when tapped.
function showImage(holder) {
    var img = document.createElement('img');
    img.className = 'wzimage';
    img.src = holder.getAttribute('data-src');
    img.onclick = function () { window.observe.onImage(this.getAttribute('src')); };
    holder.parentNode.replaceChild(img, holder);
}

function init(loadImages) {
    var holders = document.querySelectorAll('.wzplaceholder');
    for (var i = 0; i < holders.length; i++) {
        if (loadImages) {
            showImage(holders[i]);
        } else {
            holders[i].onclick = function () { showImage(this); };
        }
    }
    window.observe.onResume();
}
